-- Rows of the professional's agenda, after seed.sql. Keys 1001.. are this file's own. A blocked period (status 4) is no client
-- appointment, so it has no service and no comanda.
ALTER TABLE agendamento ALTER COLUMN ser_codigo SET NULL;

-- Rafael blocked 14:00-15:00 two days from now (three when that is a Sunday).
INSERT INTO agendamento (age_codigo, empresa, cliente, profissional, ser_codigo, com_codigo, dat_inicio, dat_fim, valor,
        observacao, status, usu_cadastro, dat_cadastro) VALUES
    (1001, 1, NULL, 4, NULL, NULL,
        CAST(CURRENT_DATE + CASE WHEN ISO_DAY_OF_WEEK(CURRENT_DATE + 2) = 7 THEN 3 ELSE 2 END AS TIMESTAMP) + INTERVAL '14' HOUR,
        CAST(CURRENT_DATE + CASE WHEN ISO_DAY_OF_WEEK(CURRENT_DATE + 2) = 7 THEN 3 ELSE 2 END AS TIMESTAMP) + INTERVAL '15' HOUR,
        0.00, 'Consulta médica.', 4, 2, LOCALTIMESTAMP - INTERVAL '1' DAY);
