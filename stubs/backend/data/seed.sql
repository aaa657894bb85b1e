-- Seed data of the backend stand-in: two salons, their people and a little of everything.
-- Every password is 'senha123' (MD5 e7d80ffeefa212b7c5c55700e4f7193e). Discount password (parameter 41): '1234'.
-- Logins (login name / e-mail):
--   carlos / gestor@example.com        Carlos Almeida, manager and barber at Studio Exemplo (usuario 1, pessoa 3)
--   rafael / profissional@example.com  Rafael Lima, professional at Studio Exemplo (usuario 2, pessoa 4)
--   ana    / cliente@example.com       Ana Paula Ribeiro, client at Studio Exemplo (usuario 3, pessoa 5, pca 2)
--   marina / multi@example.com         Marina Souza, client at Studio Exemplo (pessoa 6) and manager at
--                                      Barbearia Vizinha (pessoa 7): two profiles, so the e-mail login answers erro 2
--   novo@example.com                   Bruno Costa, only pre-registered (pca 1, no usuario): erro 3. His request to
--                                      Studio Exemplo is pending, validation code 4821
-- Sessions ready for direct calls (id=): sessao-carlos, sessao-rafael, sessao-ana, sessao-marina-studio,
-- sessao-marina-vizinha. Dates are relative to the day the store is filled.
-- Keys are given explicitly; the last statements restart every key at 100.

INSERT INTO pais (pai_codigo, nome, moeda, ddi) VALUES (1, 'Brasil', 'R$', '55');

INSERT INTO estado (est_codigo, pai_codigo, nome, sigla) VALUES
    (1, 1, 'São Paulo', 'SP'),
    (2, 1, 'Rio de Janeiro', 'RJ');

INSERT INTO cidade (cid_codigo, est_codigo, nome) VALUES
    (1, 1, 'São Paulo'),
    (2, 1, 'Campinas'),
    (3, 1, 'Santos'),
    (4, 2, 'Rio de Janeiro'),
    (5, 2, 'Niterói');

INSERT INTO pessoa (pes_codigo, empresa, tipo, nome, apelido, email, telefone, celular, endereco, numero, complemento,
        bairro, cep, cid_codigo, latitude, longitude, facebook, twitter, instagram, web, acesso_deficiente,
        atende_crianca, estacionamento, wifi, apresentacao, credenciado, sis_codigo, mensagem, recebedor,
        taxa_recebedor, aprovacao_automatica, validacao_cadastro, imagem) VALUES
    (1, NULL, 'J', 'Studio Exemplo', 'studioexemplo', 'studio@example.com', '(11) 3333-4444', '(11) 98888-0000',
        'Rua Augusta', '1500', 'Loja 2', 'Consolação', '01304-001', 1, -23.5505, -46.6333,
        'studioexemplo', 'studioexemplo', 'studioexemplo', 'https://studioexemplo.example.com', '1', '1', '0', '1',
        'Barbearia e salão no centro de São Paulo. Cortes, barba e coloração com hora marcada.', '1', 2, '',
        're_local', 7, '0', '1', ''),
    (2, NULL, 'J', 'Barbearia Vizinha', 'barbeariavizinha', 'vizinha@example.com', '(11) 3555-6666', '(11) 97777-0000',
        'Rua da Consolação', '2200', '', 'Consolação', '01302-001', 1, -23.5530, -46.6440,
        '', '', 'barbeariavizinha', '', '0', '0', '1', '0',
        'Barbearia tradicional do bairro.', '0', 2,
        'Este salão ainda não usa o aplicativo. Indique-o e avisaremos o salão.', '', 0, '0', '0', '');

INSERT INTO pessoa (pes_codigo, empresa, tipo, nome, apelido, cpf, rg, sexo, dat_nascimento, email, telefone, celular,
        observacao, endereco, numero, complemento, bairro, cep, cid_codigo) VALUES
    (3, 1, 'F', 'Carlos Almeida', 'Carlos', '529.982.247-25', '12.345.678-9', 'M', DATE '1985-03-12',
        'gestor@example.com', '', '(11) 99111-1111', 'Gestor e barbeiro.', '', '', '', '', '', 1),
    (4, 1, 'F', 'Rafael Lima', 'Rafa', '', '', 'M', DATE '1994-09-03',
        'profissional@example.com', '', '(11) 99222-2222', 'Especialista em degradê.', '', '', '', '', '', 1),
    (5, 1, 'F', 'Ana Paula Ribeiro', 'Ana', '390.533.447-05', '23.456.789-0', 'F', DATE '1992-07-25',
        'cliente@example.com', '(11) 3222-1000', '(11) 99333-3333', 'Prefere horários à tarde.',
        'Rua Vergueiro', '1000', 'Apto 12', 'Liberdade', '01504-000', 1),
    (6, 1, 'F', 'Marina Souza', 'Marina', '', '', 'F', DATE '1990-01-15',
        'multi@example.com', '', '(11) 99444-4444', '', '', '', '', '', '', 1),
    (7, 2, 'F', 'Marina Souza', 'Marina', '', '', 'F', DATE '1990-01-15',
        'multi@example.com', '', '(11) 99444-4444', 'Proprietária.', '', '', '', '', '', 1);

INSERT INTO pessoa_cadastro (pca_codigo, nome, email, celular, ddi, senha, token, dat_cadastro) VALUES
    (1, 'Bruno Costa', 'novo@example.com', '(11) 99555-5555', '55', 'e7d80ffeefa212b7c5c55700e4f7193e', '',
        LOCALTIMESTAMP - INTERVAL '2' DAY),
    (2, 'Ana Paula Ribeiro', 'cliente@example.com', '(11) 99333-3333', '55', 'e7d80ffeefa212b7c5c55700e4f7193e', '',
        LOCALTIMESTAMP - INTERVAL '90' DAY);

INSERT INTO usuario (usu_codigo, login, email, senha, nome, pca_codigo, card_id) VALUES
    (1, 'carlos', 'gestor@example.com', 'e7d80ffeefa212b7c5c55700e4f7193e', 'Carlos Almeida', NULL, ''),
    (2, 'rafael', 'profissional@example.com', 'e7d80ffeefa212b7c5c55700e4f7193e', 'Rafael Lima', NULL, ''),
    (3, 'ana', 'cliente@example.com', 'e7d80ffeefa212b7c5c55700e4f7193e', 'Ana Paula Ribeiro', 2, 'card_local_ana'),
    (4, 'marina', 'multi@example.com', 'e7d80ffeefa212b7c5c55700e4f7193e', 'Marina Souza', NULL, '');

INSERT INTO cartao (car_codigo, gateway, card_id, titular, bandeira, primeiros_digitos, ultimos_digitos, expiracao,
        principal) VALUES
    (1, 'P', 'card_local_ana', 'ANA P RIBEIRO', 'visa', '411111', '1111', '1230', '1');

INSERT INTO perfil (prf_codigo, usu_codigo, empresa, pes_codigo, tpr_codigo, gestor) VALUES
    (1, 1, 1, 3, 3, '1'),
    (2, 2, 1, 4, 3, '0'),
    (3, 3, 1, 5, 1, '0'),
    (4, 4, 1, 6, 1, '0'),
    (5, 4, 2, 7, 3, '1');

INSERT INTO sessao (ses_codigo, token, prf_codigo) VALUES
    (1, 'sessao-carlos', 1),
    (2, 'sessao-rafael', 2),
    (3, 'sessao-ana', 3),
    (4, 'sessao-marina-studio', 4),
    (5, 'sessao-marina-vizinha', 5);

INSERT INTO dispositivo (udi_codigo, usu_codigo, device_token, so, so_versao, marca, modelo, versao_app, conectado) VALUES
    (1, 3, 'token-local-ana', 'Android', '34', 'Google', 'Pixel 7', '2.8.5', '1');

INSERT INTO parametro (empresa, codigo, valor_principal, valor_secundario) VALUES
    (1, 5, '15', ''),
    (1, 20, '1', ''),
    (1, 40, '0', ''),
    (1, 41, '81dc9bdb52d04dc20036dbd8313ed055', ''),
    (1, 44, '1', ''),
    (1, 45, '1', ''),
    (1, 46, '1', ''),
    (1, 50, '3', ''),
    (1, 52, '0', ''),
    (1, 67, '0', ''),
    (1, 83, '100', ''),
    (1, 84, '300', ''),
    (1, 93, '0', '');

INSERT INTO parametro (empresa, codigo, valor_principal, valor_secundario)
    SELECT 2, codigo, valor_principal, valor_secundario FROM parametro WHERE empresa = 1;

INSERT INTO solicitacao_cadastro (sca_codigo, empresa, pca_codigo, nome, email, celular, ddi, login, senha,
        codigo_validacao, validado, aprovado, dat_solicitacao, dat_aprovacao) VALUES
    (1, 1, 1, 'Bruno Costa', 'novo@example.com', '(11) 99555-5555', '55', 'novo@example.com',
        'e7d80ffeefa212b7c5c55700e4f7193e', '4821', '0', NULL, LOCALTIMESTAMP - INTERVAL '1' DAY, NULL),
    (2, 1, 2, 'Ana Paula Ribeiro', 'cliente@example.com', '(11) 99333-3333', '55', 'ana',
        'e7d80ffeefa212b7c5c55700e4f7193e', '1357', '1', '1', LOCALTIMESTAMP - INTERVAL '90' DAY,
        LOCALTIMESTAMP - INTERVAL '89' DAY);

INSERT INTO horario_funcionamento (pes_codigo, dia, hora1, hora2, hora3, hora4) VALUES
    (1, 2, TIME '09:00', TIME '12:00', TIME '13:00', TIME '19:00'),
    (1, 3, TIME '09:00', TIME '12:00', TIME '13:00', TIME '19:00'),
    (1, 4, TIME '09:00', TIME '12:00', TIME '13:00', TIME '19:00'),
    (1, 5, TIME '09:00', TIME '12:00', TIME '13:00', TIME '19:00'),
    (1, 6, TIME '09:00', TIME '12:00', TIME '13:00', TIME '19:00'),
    (1, 7, TIME '09:00', TIME '12:00', TIME '13:00', TIME '19:00'),
    (2, 2, TIME '10:00', TIME '20:00', NULL, NULL),
    (2, 3, TIME '10:00', TIME '20:00', NULL, NULL),
    (2, 4, TIME '10:00', TIME '20:00', NULL, NULL),
    (2, 5, TIME '10:00', TIME '20:00', NULL, NULL),
    (2, 6, TIME '10:00', TIME '20:00', NULL, NULL);

INSERT INTO figura (fig_codigo, sistema, tipo, descricao, caminho) VALUES
    (1, 2, 3, 'Agende pelo aplicativo', 'divulgacao-apps/figuras/agende-pelo-aplicativo.png'),
    (2, 2, 3, 'Terça da barba: 20% de desconto', 'divulgacao-apps/figuras/terca-da-barba.png');

INSERT INTO categoria (tca_codigo, empresa, descricao) VALUES
    (1, 1, 'Cabelo'),
    (2, 1, 'Barba'),
    (3, 2, 'Cabelo');

INSERT INTO servico (ser_codigo, empresa, tca_codigo, descricao, valor, intervalo_padrao, comissao, observacao,
        tip_preco, ponto, usa_ponto) VALUES
    (1, 1, 1, 'Corte masculino', 40.00, 30, 40.00, 'Corte na tesoura ou máquina, com lavagem.', '', 20, '1'),
    (2, 1, 2, 'Barba', 30.00, 20, 40.00, 'Barba com toalha quente.', '', 10, '1'),
    (3, 1, 1, 'Corte + barba', 60.00, 50, 40.00, 'Corte masculino e barba completa.', '', 30, '1'),
    (4, 1, 1, 'Coloração', 90.00, 60, 30.00, 'O valor varia conforme o comprimento.', 'A partir de', 40, '1'),
    (5, 2, 3, 'Corte masculino', 35.00, 30, 50.00, '', '', 0, '0');

INSERT INTO servico_desconto (sde_codigo, ser_codigo, dia, dia_inteiro, desconto, valor_desconto, descricao) VALUES
    (1, 2, 3, '1', 20.00, 24.00, '20% de desconto às terças-feiras');

INSERT INTO servico_profissional (ser_codigo, profissional, comissao) VALUES
    (1, 3, 50.00), (2, 3, 50.00), (3, 3, 50.00), (4, 3, 50.00),
    (1, 4, 40.00), (2, 4, 40.00), (3, 4, 40.00), (4, 4, 35.00),
    (5, 7, NULL);

INSERT INTO produto (pro_codigo, empresa, descricao, valor, comissao, estoque) VALUES
    (1, 1, 'Pomada modeladora', 35.00, 10.00, 12),
    (2, 1, 'Óleo para barba', 45.00, 10.00, 7),
    (3, 1, 'Shampoo anticaspa', 28.00, 0.00, 15);

-- 1 past and done (prontuario, survey, points), 2 the client's next one (never on a Sunday), 3 tomorrow for the
-- professional, 4 and 5 two weeks ago, paid with the client's package.
INSERT INTO agendamento (age_codigo, empresa, cliente, usu_codigo, profissional, ser_codigo, com_codigo, dat_inicio,
        dat_fim, valor, observacao, origem, confirmado, preferencia, status, usu_cadastro, dat_cadastro) VALUES
    (1, 1, 5, 3, 4, 1, 1, CAST(CURRENT_DATE - 7 AS TIMESTAMP) + INTERVAL '10' HOUR,
        CAST(CURRENT_DATE - 7 AS TIMESTAMP) + INTERVAL '10:30' HOUR TO MINUTE, 40.00, 'Degradê baixo, por favor.', 3,
        '1', '0', 2, 3, LOCALTIMESTAMP - INTERVAL '9' DAY),
    (2, 1, 5, 3, 3, 3, 2, CAST(CURRENT_DATE + CASE WHEN DAY_OF_WEEK(CURRENT_DATE + 3) = 1 THEN 4 ELSE 3 END AS TIMESTAMP) + INTERVAL '15' HOUR,
        CAST(CURRENT_DATE + CASE WHEN DAY_OF_WEEK(CURRENT_DATE + 3) = 1 THEN 4 ELSE 3 END AS TIMESTAMP) + INTERVAL '15:50' HOUR TO MINUTE, 60.00, '', 3,
        '0', '0', 1, 3, LOCALTIMESTAMP - INTERVAL '1' DAY),
    (3, 1, 6, 4, 4, 1, 3, CAST(CURRENT_DATE + 1 AS TIMESTAMP) + INTERVAL '10' HOUR,
        CAST(CURRENT_DATE + 1 AS TIMESTAMP) + INTERVAL '10:30' HOUR TO MINUTE, 40.00, 'Primeira vez no salão.', 3,
        '1', '1', 1, 4, LOCALTIMESTAMP - INTERVAL '2' DAY),
    (4, 1, 5, 3, 3, 1, 4, CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11' HOUR,
        CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11:30' HOUR TO MINUTE, 40.00, '', 3,
        '1', '0', 2, 3, LOCALTIMESTAMP - INTERVAL '16' DAY),
    (5, 1, 5, 3, 3, 2, 4, CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11:30' HOUR TO MINUTE,
        CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11:50' HOUR TO MINUTE, 30.00, '', 3,
        '1', '0', 2, 3, LOCALTIMESTAMP - INTERVAL '16' DAY);

INSERT INTO agendamento_detalhe (ade_codigo, age_codigo, material, detalhes, corte, dat_cadastro) VALUES
    (1, 1, 'Máquina 1 e 2, tesoura, pomada modeladora.', 'Cliente prefere o topo mais comprido.',
        'Degradê baixo com risca lateral.', CAST(CURRENT_DATE - 7 AS TIMESTAMP) + INTERVAL '10:35' HOUR TO MINUTE);

INSERT INTO comanda (com_codigo, empresa, cliente, vlr_total, status, tpa_codigo, valor_pago, usu_cadastro,
        dat_cadastro, dat_fechamento) VALUES
    (1, 1, 5, 40.00, 2, 1, 40.00, 2, CAST(CURRENT_DATE - 7 AS TIMESTAMP) + INTERVAL '10' HOUR,
        CAST(CURRENT_DATE - 7 AS TIMESTAMP) + INTERVAL '10:35' HOUR TO MINUTE),
    (2, 1, 5, 60.00, 1, NULL, NULL, 3, LOCALTIMESTAMP - INTERVAL '1' DAY, NULL),
    (3, 1, 6, 75.00, 1, NULL, NULL, 4, LOCALTIMESTAMP - INTERVAL '2' DAY, NULL),
    (4, 1, 5, 0.00, 2, 1, 0.00, 1, CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11' HOUR,
        CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11:55' HOUR TO MINUTE);

INSERT INTO comanda_item (cit_codigo, com_codigo, ser_codigo, pro_codigo, profissional, age_codigo, quantidade,
        vlr_unitario, valor, comissao_principal, usu_cadastro, dat_cadastro) VALUES
    (1, 1, 1, NULL, 4, 1, 1, 40.00, 40.00, 40.00, 3, CAST(CURRENT_DATE - 7 AS TIMESTAMP) + INTERVAL '10' HOUR),
    (2, 2, 3, NULL, 3, 2, 1, 60.00, 60.00, 50.00, 3, LOCALTIMESTAMP - INTERVAL '1' DAY),
    (3, 3, 1, NULL, 4, 3, 1, 40.00, 40.00, 40.00, 4, LOCALTIMESTAMP - INTERVAL '2' DAY),
    (4, 3, NULL, 1, 4, NULL, 1, 35.00, 35.00, 10.00, 2, LOCALTIMESTAMP - INTERVAL '2' DAY),
    (5, 4, 1, NULL, 3, 4, 1, 0.00, 0.00, 50.00, 3, CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11' HOUR),
    (6, 4, 2, NULL, 3, 5, 1, 0.00, 0.00, 50.00, 3, CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11' HOUR);

INSERT INTO cupom_desconto (cde_codigo, empresa, cupom, descricao, ser_codigo, tipo_desconto, desconto,
        qtd_por_cliente, habilitado, dat_fim) VALUES
    (1, 1, 'BEMVINDO', '10% de desconto em qualquer serviço', NULL, '1', 10.00, 1, '1',
        CAST(CURRENT_DATE + 180 AS TIMESTAMP) + INTERVAL '23:59' HOUR TO MINUTE);

INSERT INTO token_desconto (tok_codigo, empresa, token, desconto, dat_validade) VALUES
    (1, 1, 'DESC10', 10.00, CAST(CURRENT_DATE + 30 AS TIMESTAMP) + INTERVAL '23:59' HOUR TO MINUTE);

INSERT INTO tipo_pagamento (tpa_codigo, empresa, descricao, cartao, pag_online) VALUES
    (1, 1, 'Dinheiro', '0', '0'),
    (2, 1, 'Cartão de crédito', '1', '0'),
    (3, 1, 'Cartão de débito', '1', '0'),
    (4, 1, 'Pix', '0', '0'),
    (5, 1, 'Cartão de crédito - Pagamento Online', '1', '1'),
    (6, 2, 'Dinheiro', '0', '0'),
    (7, 2, 'Pix', '0', '0');

INSERT INTO bandeira (tba_codigo, tpa_codigo, descricao, taxa) VALUES
    (1, 2, 'Visa', 3.50),
    (2, 2, 'Mastercard', 3.50),
    (3, 2, 'Elo', 3.90),
    (4, 3, 'Visa', 1.80),
    (5, 3, 'Mastercard', 1.80),
    (6, 3, 'Elo', 2.00),
    (7, 5, 'Pagamento Online', 0.00);

INSERT INTO tipo_receita (tre_codigo, empresa, descricao) VALUES
    (1, 1, 'Serviços'),
    (2, 1, 'Venda de produtos'),
    (3, 1, 'Pacotes'),
    (4, 1, 'Outras receitas');

INSERT INTO tipo_despesa (tde_codigo, empresa, descricao, vale) VALUES
    (1, 1, 'Vale para profissional', '1'),
    (2, 1, 'Compra de produtos', '0'),
    (3, 1, 'Limpeza', '0'),
    (4, 1, 'Retirada (sangria)', '0'),
    (5, 1, 'Outras despesas', '0');

-- 1 closed a week ago (it received comanda 1), 2 open today.
INSERT INTO caixa (fca_codigo, empresa, valor_abertura, aberto, usu_abertura, dat_abertura, dat_fechamento) VALUES
    (1, 1, 100.00, '0', 1, CAST(CURRENT_DATE - 7 AS TIMESTAMP) + INTERVAL '08:50' HOUR TO MINUTE,
        CAST(CURRENT_DATE - 7 AS TIMESTAMP) + INTERVAL '19:10' HOUR TO MINUTE),
    (2, 1, 100.00, '1', 1, CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '08:50' HOUR TO MINUTE, NULL);

INSERT INTO caixa_movimentacao (fcm_codigo, fca_codigo, empresa, descricao, entrada, valor, tpa_codigo, tba_codigo,
        tre_codigo, tde_codigo, profissional, sangria, com_codigo, usu_cadastro, dat_cadastro) VALUES
    (1, 1, 1, 'Comanda 1 - Ana Paula Ribeiro', '1', 40.00, 1, NULL, 1, NULL, NULL, '0', 1, 2,
        CAST(CURRENT_DATE - 7 AS TIMESTAMP) + INTERVAL '10:35' HOUR TO MINUTE),
    (2, 2, 1, 'Venda avulsa - Óleo para barba', '1', 45.00, 2, 1, 2, NULL, NULL, '0', NULL, 1,
        CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '09:15' HOUR TO MINUTE),
    (3, 2, 1, 'Vale Rafael', '0', 20.00, NULL, NULL, NULL, 1, 4, '0', NULL, 1,
        CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '09:30' HOUR TO MINUTE),
    (4, 2, 1, 'Sangria para o cofre', '0', 50.00, NULL, NULL, NULL, 4, NULL, '1', NULL, 1,
        CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '09:40' HOUR TO MINUTE);

INSERT INTO pacote (pac_codigo, empresa, descricao, vlr_venda, vlr_total, observacao, disponivel, dias_expiracao,
        pag_online, qtd_max_parcelas, dat_cadastro) VALUES
    (1, 1, 'Pacote Corte + Barba (4x)', 240.00, 280.00, '4 cortes e 4 barbas para usar em até 90 dias.', '1', 90,
        '1', 3, LOCALTIMESTAMP - INTERVAL '60' DAY);

INSERT INTO pacote_item (pte_codigo, pac_codigo, ser_codigo, pro_codigo, quantidade, valor) VALUES
    (1, 1, 1, NULL, 4, 35.00),
    (2, 1, 2, NULL, 4, 25.00);

INSERT INTO pacote_pessoa (ppa_codigo, pac_codigo, empresa, cliente, valor, qtd_sessao, qtd_usada, pag_online,
        qtd_parcelas, dat_cadastro, dat_expiracao) VALUES
    (1, 1, 1, 5, 240.00, 8, 2, '0', 1, LOCALTIMESTAMP - INTERVAL '20' DAY, CURRENT_DATE + 70);

INSERT INTO pacote_pessoa_detalhe (ppd_codigo, ppa_codigo, pte_codigo, com_codigo, cit_codigo, quantidade,
        dat_cadastro) VALUES
    (1, 1, 1, 4, 5, 1, CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11:55' HOUR TO MINUTE),
    (2, 1, 2, 4, 6, 1, CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11:55' HOUR TO MINUTE);

INSERT INTO usuario_ponto (upo_codigo, empresa, cliente, age_codigo, ponto, dat_inicio, dat_expiracao) VALUES
    (1, 1, 5, 4, 20, CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11:55' HOUR TO MINUTE, CURRENT_DATE + 351),
    (2, 1, 5, 5, 10, CAST(CURRENT_DATE - 14 AS TIMESTAMP) + INTERVAL '11:55' HOUR TO MINUTE, CURRENT_DATE + 351),
    (3, 1, 5, 1, 20, CAST(CURRENT_DATE - 7 AS TIMESTAMP) + INTERVAL '10:35' HOUR TO MINUTE, CURRENT_DATE + 358);

INSERT INTO ponto_item (pit_codigo, empresa, ser_codigo, pro_codigo, descricao, ponto) VALUES
    (1, 1, 2, NULL, 'Barba grátis', 30),
    (2, 1, NULL, 1, 'Pomada modeladora', 50);

INSERT INTO noticia (not_codigo, empresa, titulo, descricao, dat_inicio) VALUES
    (1, 1, 'Novo horário aos sábados',
        'Agora atendemos aos sábados das 9h às 19h, com pausa para o almoço das 12h às 13h.',
        LOCALTIMESTAMP - INTERVAL '10' DAY),
    (2, 1, 'Terça da barba',
        'Toda terça-feira a barba sai com 20% de desconto. Agende pelo aplicativo!',
        LOCALTIMESTAMP - INTERVAL '2' DAY);

INSERT INTO noticia_usuario (nus_codigo, not_codigo, usu_codigo, lida, notificada, dat_leitura) VALUES
    (1, 1, 3, '1', '1', LOCALTIMESTAMP - INTERVAL '9' DAY),
    (2, 2, 3, '0', '0', NULL),
    (3, 2, 2, '0', '0', NULL);

INSERT INTO mensagem (men_codigo, empresa, usu_codigo, titulo, descricao, dat_envio) VALUES
    (1, 1, 3, 'Seu pacote', 'Você ainda tem 6 sessões no seu Pacote Corte + Barba.', LOCALTIMESTAMP - INTERVAL '1' DAY);

INSERT INTO postagem (pos_codigo, empresa, usu_codigo, descricao, imagem, dat_cadastro) VALUES
    (1, 1, 1, 'Confira o degradê que fizemos hoje. Agende o seu pelo aplicativo!', '',
        LOCALTIMESTAMP - INTERVAL '3' DAY);

INSERT INTO postagem_curtida (pcu_codigo, pos_codigo, usu_codigo) VALUES (1, 1, 3);

INSERT INTO avaliacao (ava_codigo, empresa, pes_codigo, usu_codigo, nota, comentario, dat_cadastro) VALUES
    (1, 1, 5, 3, 5.0, 'Ótimo atendimento, recomendo!', LOCALTIMESTAMP - INTERVAL '6' DAY);

INSERT INTO pesquisa_satisfacao (psa_codigo, empresa, descricao) VALUES
    (1, 1, 'Como você avalia o seu último atendimento?');

INSERT INTO agendamento_pesquisa (aps_codigo, age_codigo, psa_codigo, avaliado) VALUES (1, 1, 1, NULL);

INSERT INTO endereco (pen_codigo, usu_codigo, descricao, endereco, numero, complemento, bairro, cep, cid_codigo,
        latitude, longitude, principal, tpe_codigo) VALUES
    (1, 3, 'Casa', 'Rua Vergueiro', '1000', 'Apto 12', 'Liberdade', '01504-000', 1, -23.5705, -46.6392, '1', 1);

ALTER TABLE pais ALTER COLUMN pai_codigo RESTART WITH 100;
ALTER TABLE estado ALTER COLUMN est_codigo RESTART WITH 100;
ALTER TABLE cidade ALTER COLUMN cid_codigo RESTART WITH 100;
ALTER TABLE pessoa ALTER COLUMN pes_codigo RESTART WITH 100;
ALTER TABLE usuario ALTER COLUMN usu_codigo RESTART WITH 100;
ALTER TABLE perfil ALTER COLUMN prf_codigo RESTART WITH 100;
ALTER TABLE sessao ALTER COLUMN ses_codigo RESTART WITH 100;
ALTER TABLE dispositivo ALTER COLUMN udi_codigo RESTART WITH 100;
ALTER TABLE parametro ALTER COLUMN prm_codigo RESTART WITH 100;
ALTER TABLE pessoa_cadastro ALTER COLUMN pca_codigo RESTART WITH 100;
ALTER TABLE solicitacao_cadastro ALTER COLUMN sca_codigo RESTART WITH 100;
ALTER TABLE indicacao ALTER COLUMN ind_codigo RESTART WITH 100;
ALTER TABLE horario_funcionamento ALTER COLUMN phf_codigo RESTART WITH 100;
ALTER TABLE pessoa_imagem ALTER COLUMN pim_codigo RESTART WITH 100;
ALTER TABLE figura ALTER COLUMN fig_codigo RESTART WITH 100;
ALTER TABLE categoria ALTER COLUMN tca_codigo RESTART WITH 100;
ALTER TABLE servico ALTER COLUMN ser_codigo RESTART WITH 100;
ALTER TABLE servico_desconto ALTER COLUMN sde_codigo RESTART WITH 100;
ALTER TABLE servico_profissional ALTER COLUMN spr_codigo RESTART WITH 100;
ALTER TABLE produto ALTER COLUMN pro_codigo RESTART WITH 100;
ALTER TABLE agendamento ALTER COLUMN age_codigo RESTART WITH 100;
ALTER TABLE lista_espera ALTER COLUMN les_codigo RESTART WITH 100;
ALTER TABLE agendamento_detalhe ALTER COLUMN ade_codigo RESTART WITH 100;
ALTER TABLE agendamento_imagem ALTER COLUMN aim_codigo RESTART WITH 100;
ALTER TABLE comanda ALTER COLUMN com_codigo RESTART WITH 100;
ALTER TABLE comanda_item ALTER COLUMN cit_codigo RESTART WITH 100;
ALTER TABLE pessoa_conta ALTER COLUMN pco_codigo RESTART WITH 100;
ALTER TABLE cupom_desconto ALTER COLUMN cde_codigo RESTART WITH 100;
ALTER TABLE token_desconto ALTER COLUMN tok_codigo RESTART WITH 100;
ALTER TABLE tipo_pagamento ALTER COLUMN tpa_codigo RESTART WITH 100;
ALTER TABLE bandeira ALTER COLUMN tba_codigo RESTART WITH 100;
ALTER TABLE tipo_receita ALTER COLUMN tre_codigo RESTART WITH 100;
ALTER TABLE tipo_despesa ALTER COLUMN tde_codigo RESTART WITH 100;
ALTER TABLE caixa ALTER COLUMN fca_codigo RESTART WITH 100;
ALTER TABLE caixa_movimentacao ALTER COLUMN fcm_codigo RESTART WITH 100;
ALTER TABLE pacote ALTER COLUMN pac_codigo RESTART WITH 100;
ALTER TABLE pacote_item ALTER COLUMN pte_codigo RESTART WITH 100;
ALTER TABLE pacote_pessoa ALTER COLUMN ppa_codigo RESTART WITH 100;
ALTER TABLE pacote_pessoa_detalhe ALTER COLUMN ppd_codigo RESTART WITH 100;
ALTER TABLE usuario_ponto ALTER COLUMN upo_codigo RESTART WITH 100;
ALTER TABLE ponto_item ALTER COLUMN pit_codigo RESTART WITH 100;
ALTER TABLE resgate ALTER COLUMN res_codigo RESTART WITH 100;
ALTER TABLE noticia ALTER COLUMN not_codigo RESTART WITH 100;
ALTER TABLE noticia_usuario ALTER COLUMN nus_codigo RESTART WITH 100;
ALTER TABLE mensagem ALTER COLUMN men_codigo RESTART WITH 100;
ALTER TABLE postagem ALTER COLUMN pos_codigo RESTART WITH 100;
ALTER TABLE postagem_curtida ALTER COLUMN pcu_codigo RESTART WITH 100;
ALTER TABLE log ALTER COLUMN log_codigo RESTART WITH 100;
ALTER TABLE avaliacao ALTER COLUMN ava_codigo RESTART WITH 100;
ALTER TABLE pesquisa_satisfacao ALTER COLUMN psa_codigo RESTART WITH 100;
ALTER TABLE agendamento_pesquisa ALTER COLUMN aps_codigo RESTART WITH 100;
ALTER TABLE cartao ALTER COLUMN car_codigo RESTART WITH 100;
ALTER TABLE transacao ALTER COLUMN tra_codigo RESTART WITH 100;
ALTER TABLE endereco ALTER COLUMN pen_codigo RESTART WITH 100;
