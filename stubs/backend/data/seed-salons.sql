-- Rows for salon discovery and registration requests (jobs 13-18), beyond seed.sql. Keys 501.. are this file's.
--   501 Espaço Bela Vista   accredited, about 2.6 km from Studio Exemplo; answers requests itself later (erro 0, aprovacao 0)
--   502 Salão Beira-Mar     accredited, in Rio de Janeiro (outside the nearby radius of São Paulo, found by the filter)
--   503 Barbearia Paulista  accredited, about 3.8 km from Studio Exemplo; accepts requests at once (aprovacao 1)
-- Studio Exemplo checks requests by e-mail code (seed.sql), Barbearia Vizinha is not accredited (seed.sql).
-- Gallery images are keys of the S3 stand-in (buscaPessoaImagem answers them as its URLs).

INSERT INTO pessoa (pes_codigo, empresa, tipo, nome, apelido, email, telefone, celular, endereco, numero, complemento,
        bairro, cep, cid_codigo, latitude, longitude, facebook, twitter, instagram, web, acesso_deficiente,
        atende_crianca, estacionamento, wifi, apresentacao, credenciado, sis_codigo, mensagem, recebedor,
        taxa_recebedor, aprovacao_automatica, validacao_cadastro, imagem) VALUES
    (501, NULL, 'J', 'Espaço Bela Vista', 'belavista', 'belavista@example.com', '(11) 3444-5555', '(11) 96666-0000',
        'Rua Treze de Maio', '800', '', 'Bela Vista', '01327-000', 1, -23.5614, -46.6559,
        '', '', 'espacobelavista', '', '1', '0', '0', '1',
        'Salão de beleza com cabeleireiros e manicures.', '1', 2, '', '', 0, '0', '0', ''),
    (502, NULL, 'J', 'Salão Beira-Mar', 'beiramar', 'beiramar@example.com', '(21) 3222-1111', '(21) 98888-1111',
        'Avenida Atlântica', '1702', '', 'Copacabana', '22021-001', 4, -22.9711, -43.1822,
        '', '', 'salaobeiramar', '', '0', '1', '1', '1',
        'Cortes e tratamentos de frente para o mar.', '1', 1, '', '', 0, '0', '0', ''),
    (503, NULL, 'J', 'Barbearia Paulista', 'paulista', 'paulista@example.com', '(11) 3666-7777', '(11) 95555-0000',
        'Avenida Paulista', '2000', '', 'Bela Vista', '01310-200', 1, -23.5750, -46.6600,
        '', '', '', '', '1', '1', '0', '1',
        'Barbearia clássica na Paulista.', '1', 2, '', '', 0, '1', '0', '');

INSERT INTO pessoa_imagem (pim_codigo, pes_codigo, tipo, imagem, ordem) VALUES
    (501, 1, 3, 'galeria/studio-exemplo-1.jpg', 1),
    (502, 1, 3, 'galeria/studio-exemplo-2.jpg', 2);

INSERT INTO horario_funcionamento (phf_codigo, pes_codigo, dia, hora1, hora2, hora3, hora4) VALUES
    (501, 501, 3, TIME '10:00', TIME '19:00', NULL, NULL),
    (502, 501, 7, TIME '09:00', TIME '14:00', NULL, NULL);

INSERT INTO avaliacao (ava_codigo, empresa, pes_codigo, usu_codigo, nota, comentario, dat_cadastro) VALUES
    (501, 1, 6, 4, 4.0, 'Bom corte, mas atrasou um pouco.', LOCALTIMESTAMP - INTERVAL '4' DAY);
