-- Rows of the commissions and registration requests area, after seed.sql. Keys 1201.. are this file's own.
-- Rafael's commissions five weeks ago: comanda 1201 (Ana, closed 40 days ago, paid by Visa credit card: a 3.50% fee) with
-- a discounted haircut and two pomades, comanda 1202 (Marina, closed 35 days ago, in cash) with a beard; a 25.00 vale
-- 38 days ago from the cash register of that day.
INSERT INTO comanda (com_codigo, empresa, cliente, vlr_total, status, tpa_codigo, tba_codigo, valor_pago, usu_cadastro,
        dat_cadastro, dat_fechamento) VALUES
    (1201, 1, 5, 106.00, 2, 2, 1, 106.00, 1, CAST(CURRENT_DATE - 40 AS TIMESTAMP) + INTERVAL '15' HOUR,
        CAST(CURRENT_DATE - 40 AS TIMESTAMP) + INTERVAL '15:40' HOUR TO MINUTE),
    (1202, 1, 6, 30.00, 2, 1, NULL, 30.00, 1, CAST(CURRENT_DATE - 35 AS TIMESTAMP) + INTERVAL '10:30' HOUR TO MINUTE,
        CAST(CURRENT_DATE - 35 AS TIMESTAMP) + INTERVAL '11' HOUR);

INSERT INTO comanda_item (cit_codigo, com_codigo, ser_codigo, pro_codigo, profissional, quantidade, vlr_unitario, valor,
        desconto, comissao_principal, usu_cadastro, dat_cadastro) VALUES
    (1201, 1201, 1, NULL, 4, 1, 40.00, 36.00, 4.00, 40.00, 1, CAST(CURRENT_DATE - 40 AS TIMESTAMP) + INTERVAL '15' HOUR),
    (1202, 1201, NULL, 1, 4, 2, 35.00, 70.00, 0.00, 10.00, 1, CAST(CURRENT_DATE - 40 AS TIMESTAMP) + INTERVAL '15:30' HOUR TO MINUTE),
    (1203, 1202, 2, NULL, 4, 1, 30.00, 30.00, 0.00, 40.00, 1, CAST(CURRENT_DATE - 35 AS TIMESTAMP) + INTERVAL '10:30' HOUR TO MINUTE);

INSERT INTO caixa (fca_codigo, empresa, valor_abertura, aberto, usu_abertura, dat_abertura, dat_fechamento) VALUES
    (1201, 1, 100.00, '0', 1, CAST(CURRENT_DATE - 38 AS TIMESTAMP) + INTERVAL '08:50' HOUR TO MINUTE,
        CAST(CURRENT_DATE - 38 AS TIMESTAMP) + INTERVAL '19:10' HOUR TO MINUTE);

INSERT INTO caixa_movimentacao (fcm_codigo, fca_codigo, empresa, descricao, entrada, valor, tde_codigo, profissional,
        usu_cadastro, dat_cadastro) VALUES
    (1201, 1201, 1, 'Vale Rafael - adiantamento', '0', 25.00, 1, 4, 1, CAST(CURRENT_DATE - 38 AS TIMESTAMP) + INTERVAL '12' HOUR);

-- Lucas Martins, pre-registered, asked Studio Exemplo to register him yesterday (pending, validated).
INSERT INTO pessoa_cadastro (pca_codigo, nome, email, celular, ddi, senha, token, dat_cadastro) VALUES
    (1201, 'Lucas Martins', 'lucas@example.com', '(11) 99666-6666', '55', 'e7d80ffeefa212b7c5c55700e4f7193e', '',
        LOCALTIMESTAMP - INTERVAL '3' DAY);

INSERT INTO solicitacao_cadastro (sca_codigo, empresa, pca_codigo, nome, email, celular, ddi, login, senha,
        codigo_validacao, validado, aprovado, dat_solicitacao) VALUES
    (1201, 1, 1201, 'Lucas Martins', 'lucas@example.com', '(11) 99666-6666', '55', 'lucas@example.com',
        'e7d80ffeefa212b7c5c55700e4f7193e', '2468', '1', NULL, LOCALTIMESTAMP - INTERVAL '20' HOUR);

-- Marina asked too, five days ago, though the salon has since registered her as a client at the counter.
INSERT INTO solicitacao_cadastro (sca_codigo, empresa, pca_codigo, nome, email, celular, ddi, login, senha,
        codigo_validacao, validado, aprovado, dat_solicitacao) VALUES
    (1202, 1, NULL, 'Marina Souza', 'multi@example.com', '(11) 99444-4444', '55', 'multi@example.com',
        'e7d80ffeefa212b7c5c55700e4f7193e', '1122', '1', NULL, LOCALTIMESTAMP - INTERVAL '5' DAY);
