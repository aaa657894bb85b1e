-- Rows for clients and services, beyond seed.sql: a client and a service of Studio Exemplo
-- that no appointment, comanda or package refers to yet, so removing them deletes them. Keys 1301.. are this file's.
-- The service is not on the salon's presentation page yet (dis_apresentacao '0') and no professional performs it.

INSERT INTO pessoa (pes_codigo, empresa, tipo, nome, apelido, sexo, dat_nascimento, email, celular, ddi) VALUES
    (1301, 1, 'F', 'Pedro Henrique Dias', 'Pedro', 'M', DATE '1988-11-02', 'pedro@example.com', '(11) 99666-6666', '55');

INSERT INTO usuario (usu_codigo, login, email, senha, nome) VALUES
    (1301, 'pedro', 'pedro@example.com', 'e7d80ffeefa212b7c5c55700e4f7193e', 'Pedro Henrique Dias');

INSERT INTO perfil (prf_codigo, usu_codigo, empresa, pes_codigo, tpr_codigo, gestor) VALUES
    (1301, 1301, 1, 1301, 1, '0');

INSERT INTO servico (ser_codigo, empresa, tca_codigo, descricao, valor, intervalo_padrao, comissao, observacao,
        dis_apresentacao) VALUES
    (1301, 1, 1, 'Hidratação', 50.00, 45, 30.00, 'Hidratação capilar com máscara nutritiva.', '0');
