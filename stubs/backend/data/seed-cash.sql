-- Cash register: who closed a register.
ALTER TABLE caixa ADD COLUMN usu_fechamento INT;
