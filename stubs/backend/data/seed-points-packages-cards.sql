-- Rows of loyalty points, packages, the card wallet and addresses, beyond seed.sql.
-- Ana (usuario 3) is a ContaStar client with one card in her wallet.

UPDATE usuario SET contastar_id = 'cli_local_ana' WHERE usu_codigo = 3;

INSERT INTO cartao (gateway, card_id, cliente_externo, titular, bandeira, primeiros_digitos, ultimos_digitos, expiracao,
        nascimento, tipo_documento, documento, principal) VALUES
    ('C', 'cc_local_ana', 'cli_local_ana', 'ANA PAULA RIBEIRO', 'mastercard', '555555', '4444', '0831',
        DATE '1992-07-25', 'CPF', '390.533.447-05', '1');
