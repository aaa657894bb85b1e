-- Rows of the comandas area, after seed.sql. Keys 1101.. are this file's own.
-- cod_externo: number of the physical tab card linked to a comanda ('' = none).
ALTER TABLE comanda ADD COLUMN cod_externo VARCHAR(20) DEFAULT '';

-- 1101 a walk-in without registration, with card 12 and a note; 1102 Ana's, whose service was paid online.
INSERT INTO comanda (com_codigo, empresa, cliente, vlr_total, status, observacao, cod_externo, usu_cadastro, dat_cadastro) VALUES
    (1101, 1, NULL, 45.00, 1, 'Pagará em dinheiro', '12', 1, LOCALTIMESTAMP - INTERVAL '3' HOUR),
    (1102, 1, 5, 30.00, 1, '', '', 1, LOCALTIMESTAMP - INTERVAL '1' HOUR);

INSERT INTO comanda_item (cit_codigo, com_codigo, ser_codigo, pro_codigo, profissional, quantidade, vlr_unitario, valor,
        comissao_principal, pag_online, card_id, id_transaction, usu_cadastro, dat_cadastro) VALUES
    (1101, 1101, NULL, 2, 3, 1, 45.00, 45.00, 10.00, '0', '', '', 1, LOCALTIMESTAMP - INTERVAL '3' HOUR),
    (1102, 1102, 2, NULL, 3, 1, 30.00, 30.00, 50.00, '1', 'card_local_ana', 'tran_local_1', 1, LOCALTIMESTAMP - INTERVAL '1' HOUR);
