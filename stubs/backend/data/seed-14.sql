-- Issue 14 (cash register): who closed a register.
ALTER TABLE caixa ADD COLUMN usu_fechamento INT;
