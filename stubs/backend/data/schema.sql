-- Store of the backend stand-in (see stubs/backend/java/.../Backend.java and Db.java).
-- Conventions: each key is <prefix>_codigo (INT AUTO_INCREMENT); a column named after another table's key refers
-- to it; empresa, cliente and profissional refer to pessoa (empresa = the salon). No foreign-key constraints.
-- Money DECIMAL(10,2), percentages DECIMAL(5,2), flags CHAR(1) '0'/'1' (NULL where a third state means pending).
-- Days of the week: 1 = Sunday .. 7 = Saturday.

CREATE TABLE pais (
    pai_codigo INT AUTO_INCREMENT PRIMARY KEY,
    nome VARCHAR(80) NOT NULL,
    moeda VARCHAR(8) DEFAULT 'R$',
    ddi VARCHAR(6) DEFAULT '55'
);

CREATE TABLE estado (
    est_codigo INT AUTO_INCREMENT PRIMARY KEY,
    pai_codigo INT DEFAULT 1,
    nome VARCHAR(80) NOT NULL,
    sigla VARCHAR(4) NOT NULL
);

CREATE TABLE cidade (
    cid_codigo INT AUTO_INCREMENT PRIMARY KEY,
    est_codigo INT NOT NULL,
    nome VARCHAR(120) NOT NULL
);

-- Salons (tipo 'J', empresa NULL) and their professionals and clients (tipo 'F', empresa = their salon).
-- Salon-only: credenciado (accredited), recebedor/taxa_recebedor (pagar.me split), aprovacao_automatica of sign-up
-- requests, validacao_cadastro (their code check: '0' none, '1' e-mail = erro 2, '2' SMS = erro 3).
CREATE TABLE pessoa (
    pes_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT,
    tipo CHAR(1) DEFAULT 'F',
    nome VARCHAR(200) NOT NULL,
    apelido VARCHAR(100) DEFAULT '',
    cpf VARCHAR(20) DEFAULT '',
    rg VARCHAR(20) DEFAULT '',
    sexo CHAR(1),
    dat_nascimento DATE,
    email VARCHAR(200) DEFAULT '',
    telefone VARCHAR(40) DEFAULT '',
    celular VARCHAR(40) DEFAULT '',
    ddi VARCHAR(6) DEFAULT '55',
    observacao VARCHAR(1000) DEFAULT '',
    imagem VARCHAR(400) DEFAULT '',
    endereco VARCHAR(200) DEFAULT '',
    numero VARCHAR(20) DEFAULT '',
    complemento VARCHAR(100) DEFAULT '',
    bairro VARCHAR(100) DEFAULT '',
    cep VARCHAR(10) DEFAULT '',
    cid_codigo INT,
    latitude DOUBLE PRECISION,
    longitude DOUBLE PRECISION,
    facebook VARCHAR(200) DEFAULT '',
    twitter VARCHAR(200) DEFAULT '',
    instagram VARCHAR(200) DEFAULT '',
    web VARCHAR(200) DEFAULT '',
    acesso_deficiente CHAR(1) DEFAULT '0',
    atende_crianca CHAR(1) DEFAULT '0',
    estacionamento CHAR(1) DEFAULT '0',
    wifi CHAR(1) DEFAULT '0',
    apresentacao VARCHAR(2000) DEFAULT '',
    credenciado CHAR(1) DEFAULT '0',
    sis_codigo INT DEFAULT 2,
    mensagem VARCHAR(500) DEFAULT '',
    recebedor VARCHAR(60) DEFAULT '',
    taxa_recebedor INT DEFAULT 0,
    aprovacao_automatica CHAR(1) DEFAULT '0',
    validacao_cadastro CHAR(1) DEFAULT '0',
    ativo CHAR(1) DEFAULT '1',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

CREATE TABLE usuario (
    usu_codigo INT AUTO_INCREMENT PRIMARY KEY,
    login VARCHAR(100),
    email VARCHAR(200) DEFAULT '',
    senha VARCHAR(32) DEFAULT '',
    nome VARCHAR(200) NOT NULL,
    imagem VARCHAR(400) DEFAULT '',
    facebook_id VARCHAR(60) DEFAULT '',
    id_terceiro VARCHAR(100) DEFAULT '',
    tipo_terceiro CHAR(1),
    wizard CHAR(1) DEFAULT '0',
    card_id VARCHAR(60) DEFAULT '',
    contastar_id VARCHAR(60) DEFAULT '',
    pca_codigo INT,
    ativo CHAR(1) DEFAULT '1',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- A usuario's profile in one salon: its pessoa there, tpr_codigo 1 client / 3 staff, gestor = manager.
CREATE TABLE perfil (
    prf_codigo INT AUTO_INCREMENT PRIMARY KEY,
    usu_codigo INT NOT NULL,
    empresa INT NOT NULL,
    pes_codigo INT NOT NULL,
    tpr_codigo INT DEFAULT 1,
    gestor CHAR(1) DEFAULT '0',
    ativo CHAR(1) DEFAULT '1'
);

-- The opaque id token the app sends as id=, bound to one perfil.
CREATE TABLE sessao (
    ses_codigo INT AUTO_INCREMENT PRIMARY KEY,
    token VARCHAR(64) NOT NULL UNIQUE,
    prf_codigo INT NOT NULL,
    ativo CHAR(1) DEFAULT '1',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Push-token registrations (the DEV block of the logins).
CREATE TABLE dispositivo (
    udi_codigo INT AUTO_INCREMENT PRIMARY KEY,
    usu_codigo INT NOT NULL,
    device_token VARCHAR(400) DEFAULT '',
    so VARCHAR(20) DEFAULT 'Android',
    so_versao VARCHAR(20) DEFAULT '',
    marca VARCHAR(60) DEFAULT '',
    modelo VARCHAR(60) DEFAULT '',
    versao_app VARCHAR(20) DEFAULT '',
    conectado CHAR(1) DEFAULT '1',
    latitude DOUBLE PRECISION,
    longitude DOUBLE PRECISION,
    ip VARCHAR(60) DEFAULT '',
    sistema INT DEFAULT 1,
    subsistema INT DEFAULT 1,
    sistema_acesso INT DEFAULT 2,
    dat_atualizacao TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Salon settings (codes in endpoints.md section 0).
CREATE TABLE parametro (
    prm_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    codigo INT NOT NULL,
    valor_principal VARCHAR(200) DEFAULT '',
    valor_secundario VARCHAR(200) DEFAULT '',
    UNIQUE (empresa, codigo)
);

-- Pre-registration of an app user not yet accepted by any salon (pca).
CREATE TABLE pessoa_cadastro (
    pca_codigo INT AUTO_INCREMENT PRIMARY KEY,
    nome VARCHAR(200) NOT NULL,
    email VARCHAR(200) DEFAULT '',
    celular VARCHAR(40) DEFAULT '',
    ddi VARCHAR(6) DEFAULT '55',
    senha VARCHAR(32) DEFAULT '',
    facebook_id VARCHAR(60) DEFAULT '',
    id_terceiro VARCHAR(100) DEFAULT '',
    tipo_terceiro CHAR(1),
    imagem VARCHAR(400) DEFAULT '',
    token VARCHAR(400) DEFAULT '',
    so VARCHAR(20) DEFAULT 'Android',
    sistema INT DEFAULT 2,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- A pca's request to become a client of a salon; aprovado NULL = pending.
CREATE TABLE solicitacao_cadastro (
    sca_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    pca_codigo INT,
    nome VARCHAR(200) NOT NULL,
    cpf VARCHAR(20) DEFAULT '',
    email VARCHAR(200) DEFAULT '',
    celular VARCHAR(40) DEFAULT '',
    celular2 VARCHAR(40) DEFAULT '',
    ddi VARCHAR(6) DEFAULT '55',
    login VARCHAR(100) DEFAULT '',
    senha VARCHAR(32) DEFAULT '',
    imagem VARCHAR(400) DEFAULT '',
    facebook_id VARCHAR(60) DEFAULT '',
    tipo_terceiro CHAR(1),
    id_terceiro VARCHAR(100) DEFAULT '',
    token VARCHAR(400) DEFAULT '',
    so VARCHAR(20) DEFAULT 'Android',
    codigo_validacao CHAR(4),
    validado CHAR(1) DEFAULT '0',
    aprovado CHAR(1),
    dat_solicitacao TIMESTAMP DEFAULT LOCALTIMESTAMP,
    dat_aprovacao TIMESTAMP
);

-- Leads: a referred salon (insereIndicacao) or a request to a non-accredited one (empresa set).
CREATE TABLE indicacao (
    ind_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT,
    nome VARCHAR(200) DEFAULT '',
    email VARCHAR(200) DEFAULT '',
    nome_indicacao VARCHAR(200) DEFAULT '',
    email_indicacao VARCHAR(200) DEFAULT '',
    telefone_indicacao VARCHAR(40) DEFAULT '',
    place_id VARCHAR(200) DEFAULT '',
    endereco VARCHAR(300) DEFAULT '',
    telefone VARCHAR(40) DEFAULT '',
    latitude DOUBLE PRECISION,
    longitude DOUBLE PRECISION,
    sis_codigo INT DEFAULT 2,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Opening hours of a salon, or of a professional whose hours differ (pes_codigo); hora3/hora4 NULL = one period.
CREATE TABLE horario_funcionamento (
    phf_codigo INT AUTO_INCREMENT PRIMARY KEY,
    pes_codigo INT NOT NULL,
    dia INT NOT NULL,
    hora1 TIME NOT NULL,
    hora2 TIME NOT NULL,
    hora3 TIME,
    hora4 TIME
);

-- Salon photo gallery.
CREATE TABLE pessoa_imagem (
    pim_codigo INT AUTO_INCREMENT PRIMARY KEY,
    pes_codigo INT NOT NULL,
    tipo INT DEFAULT 3,
    imagem VARCHAR(400) NOT NULL,
    ordem INT DEFAULT 0
);

-- Marketing images staff can share; caminho is a URL or a key of the S3 stand-in's files (data/s3/).
CREATE TABLE figura (
    fig_codigo INT AUTO_INCREMENT PRIMARY KEY,
    sistema INT DEFAULT 2,
    tipo INT DEFAULT 3,
    descricao VARCHAR(200) NOT NULL,
    caminho VARCHAR(400) DEFAULT ''
);

-- Service categories.
CREATE TABLE categoria (
    tca_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    descricao VARCHAR(100) NOT NULL
);

CREATE TABLE servico (
    ser_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    tca_codigo INT,
    descricao VARCHAR(200) NOT NULL,
    valor DECIMAL(10,2) DEFAULT 0,
    intervalo_padrao INT DEFAULT 30,
    comissao DECIMAL(5,2) DEFAULT 0,
    observacao VARCHAR(1000) DEFAULT '',
    tip_preco VARCHAR(40) DEFAULT '',
    figura VARCHAR(400) DEFAULT '',
    ponto INT DEFAULT 0,
    usa_ponto CHAR(1) DEFAULT '0',
    duplo CHAR(1) DEFAULT '0',
    usa_app CHAR(1) DEFAULT '1',
    tem_retorno CHAR(1) DEFAULT '0',
    msg_retorno VARCHAR(500) DEFAULT '',
    dis_apresentacao CHAR(1) DEFAULT '1',
    dis_vlr_apresentacao CHAR(1) DEFAULT '1',
    simultaneo CHAR(1) DEFAULT '0',
    ativo CHAR(1) DEFAULT '1',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Weekday discount of a service; desconto = percent, valor_desconto = the discounted price.
CREATE TABLE servico_desconto (
    sde_codigo INT AUTO_INCREMENT PRIMARY KEY,
    ser_codigo INT NOT NULL,
    dia INT NOT NULL,
    dia_inteiro CHAR(1) DEFAULT '1',
    hor_ini1 TIME,
    hor_fim1 TIME,
    hor_ini2 TIME,
    hor_fim2 TIME,
    desconto DECIMAL(5,2) DEFAULT 0,
    valor_desconto DECIMAL(10,2),
    descricao VARCHAR(200) DEFAULT ''
);

-- Who performs a service; NULL tempo/comissao/valor = the service's own.
CREATE TABLE servico_profissional (
    spr_codigo INT AUTO_INCREMENT PRIMARY KEY,
    ser_codigo INT NOT NULL,
    profissional INT NOT NULL,
    profissional_secundario INT,
    tempo_principal INT,
    tempo_secundario INT,
    tempo_intervalo INT,
    comissao DECIMAL(5,2),
    valor DECIMAL(10,2)
);

CREATE TABLE produto (
    pro_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    descricao VARCHAR(200) NOT NULL,
    figura VARCHAR(400) DEFAULT '',
    valor DECIMAL(10,2) DEFAULT 0,
    comissao DECIMAL(5,2) DEFAULT 0,
    estoque INT DEFAULT 0,
    ativo CHAR(1) DEFAULT '1'
);

-- status: 1 open, 2 done, 3 cancelled, 4 blocked period (no client, service or comanda), 5 absent. origem: 1 iOS, 3 Android, 4 site.
CREATE TABLE agendamento (
    age_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    cliente INT,
    usu_codigo INT,
    profissional INT NOT NULL,
    profissional_secundario INT,
    ser_codigo INT NOT NULL,
    com_codigo INT,
    dat_inicio TIMESTAMP NOT NULL,
    dat_fim TIMESTAMP NOT NULL,
    valor DECIMAL(10,2) DEFAULT 0,
    observacao VARCHAR(1000) DEFAULT '',
    origem INT DEFAULT 3,
    confirmado CHAR(1) DEFAULT '0',
    preferencia CHAR(1) DEFAULT '0',
    encaixe CHAR(1) DEFAULT '0',
    geralink CHAR(1) DEFAULT '0',
    cupom VARCHAR(30) DEFAULT '',
    cde_codigo INT,
    status INT DEFAULT 1,
    motivo VARCHAR(500) DEFAULT '',
    usu_cadastro INT,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Waiting list; profissional NULL = any.
CREATE TABLE lista_espera (
    les_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    cliente INT,
    usu_codigo INT,
    ser_codigo INT NOT NULL,
    profissional INT,
    data DATE NOT NULL,
    descricao VARCHAR(500) DEFAULT '',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Prontuario text of an appointment.
CREATE TABLE agendamento_detalhe (
    ade_codigo INT AUTO_INCREMENT PRIMARY KEY,
    age_codigo INT NOT NULL,
    material VARCHAR(1000) DEFAULT '',
    detalhes VARCHAR(2000) DEFAULT '',
    corte VARCHAR(1000) DEFAULT '',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Prontuario photos of an appointment.
CREATE TABLE agendamento_imagem (
    aim_codigo INT AUTO_INCREMENT PRIMARY KEY,
    age_codigo INT NOT NULL,
    imagem VARCHAR(400) NOT NULL,
    legenda VARCHAR(200) DEFAULT '',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- A tab/bill. status: 1 open, 2 closed (paid), 3 cancelled.
CREATE TABLE comanda (
    com_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    cliente INT,
    vlr_total DECIMAL(10,2) DEFAULT 0,
    status INT DEFAULT 1,
    motivo VARCHAR(500) DEFAULT '',
    observacao VARCHAR(500) DEFAULT '',
    tpa_codigo INT,
    tba_codigo INT,
    valor_pago DECIMAL(10,2),
    parcelado CHAR(1) DEFAULT '0',
    qtd_parcelas INT,
    periodicidade INT,
    usu_cadastro INT,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP,
    dat_fechamento TIMESTAMP
);

-- A service (ser_codigo) or product (pro_codigo) line; ativo '0' = removed (motivo). comissao_principal is a percent.
CREATE TABLE comanda_item (
    cit_codigo INT AUTO_INCREMENT PRIMARY KEY,
    com_codigo INT NOT NULL,
    ser_codigo INT,
    pro_codigo INT,
    profissional INT,
    age_codigo INT,
    quantidade INT DEFAULT 1,
    vlr_unitario DECIMAL(10,2) DEFAULT 0,
    valor DECIMAL(10,2) DEFAULT 0,
    desconto DECIMAL(10,2) DEFAULT 0,
    tip_desconto CHAR(1),
    comissao_principal DECIMAL(5,2) DEFAULT 0,
    comissao_paga CHAR(1) DEFAULT '0',
    venda CHAR(1) DEFAULT '1',
    cortesia CHAR(1) DEFAULT '0',
    pag_online CHAR(1) DEFAULT '0',
    card_id VARCHAR(60) DEFAULT '',
    id_transaction VARCHAR(60) DEFAULT '',
    token VARCHAR(10) DEFAULT '',
    ativo CHAR(1) DEFAULT '1',
    motivo VARCHAR(500) DEFAULT '',
    usu_cadastro INT,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Client account ledger; entrada '1' = credit, '0' = debit.
CREATE TABLE pessoa_conta (
    pco_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    cliente INT NOT NULL,
    com_codigo INT,
    descricao VARCHAR(300) DEFAULT '',
    valor DECIMAL(10,2) DEFAULT 0,
    entrada CHAR(1) DEFAULT '0',
    dat_lancamento TIMESTAMP DEFAULT LOCALTIMESTAMP,
    usu_cadastro INT
);

-- Coupon; ser_codigo NULL = any service; tipo_desconto '1' percent, '2' amount off.
CREATE TABLE cupom_desconto (
    cde_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    cupom VARCHAR(30) NOT NULL,
    descricao VARCHAR(300) DEFAULT '',
    ser_codigo INT,
    tipo_desconto CHAR(1) DEFAULT '1',
    desconto DECIMAL(10,2) DEFAULT 0,
    qtd_por_cliente INT DEFAULT 1,
    habilitado CHAR(1) DEFAULT '1',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP,
    dat_fim TIMESTAMP
);

-- Single-use 6-char discount token (percent); ser_codigo and pro_codigo NULL = any item.
CREATE TABLE token_desconto (
    tok_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    token VARCHAR(6) NOT NULL,
    ser_codigo INT,
    pro_codigo INT,
    desconto DECIMAL(5,2) DEFAULT 0,
    usado CHAR(1) DEFAULT '0',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP,
    dat_validade TIMESTAMP
);

CREATE TABLE tipo_pagamento (
    tpa_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    descricao VARCHAR(100) NOT NULL,
    cartao CHAR(1) DEFAULT '0',
    pag_online CHAR(1) DEFAULT '0',
    ativo CHAR(1) DEFAULT '1'
);

-- Card brand per payment type; taxa = fee percent.
CREATE TABLE bandeira (
    tba_codigo INT AUTO_INCREMENT PRIMARY KEY,
    tpa_codigo INT NOT NULL,
    descricao VARCHAR(100) NOT NULL,
    taxa DECIMAL(5,2) DEFAULT 0
);

CREATE TABLE tipo_receita (
    tre_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    descricao VARCHAR(100) NOT NULL
);

-- vale '1' = an advance to a professional.
CREATE TABLE tipo_despesa (
    tde_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    descricao VARCHAR(100) NOT NULL,
    vale CHAR(1) DEFAULT '0'
);

-- Cash register; aberto '1' while open.
CREATE TABLE caixa (
    fca_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    valor_abertura DECIMAL(10,2) DEFAULT 0,
    aberto CHAR(1) DEFAULT '1',
    usu_abertura INT,
    dat_abertura TIMESTAMP DEFAULT LOCALTIMESTAMP,
    dat_fechamento TIMESTAMP
);

-- entrada '1' inflow / '0' outflow; profissional set for a vale.
CREATE TABLE caixa_movimentacao (
    fcm_codigo INT AUTO_INCREMENT PRIMARY KEY,
    fca_codigo INT NOT NULL,
    empresa INT NOT NULL,
    descricao VARCHAR(300) DEFAULT '',
    entrada CHAR(1) DEFAULT '1',
    valor DECIMAL(10,2) DEFAULT 0,
    tpa_codigo INT,
    tba_codigo INT,
    tre_codigo INT,
    tde_codigo INT,
    profissional INT,
    proximo_caixa CHAR(1) DEFAULT '0',
    sangria CHAR(1) DEFAULT '0',
    com_codigo INT,
    ppa_codigo INT,
    usu_cadastro INT,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- A package of sessions the salon sells; vlr_total is the price the app shows and charges (vlr_venda reaches the app unshown).
CREATE TABLE pacote (
    pac_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    descricao VARCHAR(200) NOT NULL,
    vlr_venda DECIMAL(10,2) DEFAULT 0,
    vlr_total DECIMAL(10,2) DEFAULT 0,
    observacao VARCHAR(1000) DEFAULT '',
    disponivel CHAR(1) DEFAULT '1',
    dias_expiracao INT DEFAULT 90,
    pag_online CHAR(1) DEFAULT '0',
    qtd_max_parcelas INT DEFAULT 1,
    imagem VARCHAR(400) DEFAULT '',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- valor = unit value of the item inside the package.
CREATE TABLE pacote_item (
    pte_codigo INT AUTO_INCREMENT PRIMARY KEY,
    pac_codigo INT NOT NULL,
    ser_codigo INT,
    pro_codigo INT,
    quantidade INT DEFAULT 1,
    valor DECIMAL(10,2) DEFAULT 0
);

-- A package bought by a client.
CREATE TABLE pacote_pessoa (
    ppa_codigo INT AUTO_INCREMENT PRIMARY KEY,
    pac_codigo INT NOT NULL,
    empresa INT NOT NULL,
    cliente INT NOT NULL,
    valor DECIMAL(10,2) DEFAULT 0,
    qtd_sessao INT DEFAULT 0,
    qtd_usada INT DEFAULT 0,
    pag_online CHAR(1) DEFAULT '0',
    card_id VARCHAR(60) DEFAULT '',
    id_transaction VARCHAR(60) DEFAULT '',
    parcelado CHAR(1) DEFAULT '0',
    qtd_parcelas INT DEFAULT 1,
    periodicidade INT,
    tba_codigo INT,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP,
    dat_expiracao DATE
);

-- A session of a bought package used by a comanda item.
CREATE TABLE pacote_pessoa_detalhe (
    ppd_codigo INT AUTO_INCREMENT PRIMARY KEY,
    ppa_codigo INT NOT NULL,
    pte_codigo INT NOT NULL,
    com_codigo INT,
    cit_codigo INT,
    quantidade INT DEFAULT 1,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Loyalty points a client earned (per appointment).
CREATE TABLE usuario_ponto (
    upo_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    cliente INT NOT NULL,
    age_codigo INT,
    ponto INT DEFAULT 0,
    dat_inicio TIMESTAMP DEFAULT LOCALTIMESTAMP,
    dat_expiracao DATE
);

-- Rewards catalog; a service or a product costing ponto points.
CREATE TABLE ponto_item (
    pit_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    ser_codigo INT,
    pro_codigo INT,
    descricao VARCHAR(200) NOT NULL,
    figura VARCHAR(400) DEFAULT '',
    ponto INT DEFAULT 0,
    ativo CHAR(1) DEFAULT '1'
);

-- A redeemed reward; ponto = points debited. Balance = earned (usuario_ponto) - redeemed.
CREATE TABLE resgate (
    res_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    cliente INT NOT NULL,
    pit_codigo INT NOT NULL,
    ponto INT DEFAULT 0,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

CREATE TABLE noticia (
    not_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    titulo VARCHAR(200) NOT NULL,
    descricao VARCHAR(4000) DEFAULT '',
    imagem VARCHAR(400) DEFAULT '',
    dat_inicio TIMESTAMP DEFAULT LOCALTIMESTAMP,
    dat_fim TIMESTAMP
);

-- A news item addressed to a user: read, and notified by the poller.
CREATE TABLE noticia_usuario (
    nus_codigo INT AUTO_INCREMENT PRIMARY KEY,
    not_codigo INT NOT NULL,
    usu_codigo INT NOT NULL,
    lida CHAR(1) DEFAULT '0',
    notificada CHAR(1) DEFAULT '0',
    dat_leitura TIMESTAMP
);

CREATE TABLE mensagem (
    men_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    usu_codigo INT NOT NULL,
    titulo VARCHAR(200) NOT NULL,
    descricao VARCHAR(4000) DEFAULT '',
    lida CHAR(1) DEFAULT '0',
    notificada CHAR(1) DEFAULT '0',
    dat_envio TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Social timeline post.
CREATE TABLE postagem (
    pos_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    usu_codigo INT NOT NULL,
    descricao VARCHAR(2000) DEFAULT '',
    imagem VARCHAR(400) DEFAULT '',
    ativo CHAR(1) DEFAULT '1',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

CREATE TABLE postagem_curtida (
    pcu_codigo INT AUTO_INCREMENT PRIMARY KEY,
    pos_codigo INT NOT NULL,
    usu_codigo INT NOT NULL,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Audit log; tlo_codigo 2 reminder, 5 shared link, 7 reported post, 15 self-deactivation.
CREATE TABLE log (
    log_codigo INT AUTO_INCREMENT PRIMARY KEY,
    tlo_codigo INT NOT NULL,
    usu_codigo INT,
    empresa INT,
    descricao VARCHAR(2000) DEFAULT '',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- A client's review of a salon (pes_codigo = the author's pessoa).
CREATE TABLE avaliacao (
    ava_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    pes_codigo INT NOT NULL,
    usu_codigo INT,
    nota DECIMAL(3,1) DEFAULT 0,
    comentario VARCHAR(2000) DEFAULT '',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- A satisfaction-survey question of a salon.
CREATE TABLE pesquisa_satisfacao (
    psa_codigo INT AUTO_INCREMENT PRIMARY KEY,
    empresa INT NOT NULL,
    descricao VARCHAR(300) NOT NULL,
    ativo CHAR(1) DEFAULT '1'
);

-- A survey put to the client of an appointment; avaliado NULL = pending, '1' answered, '0' declined.
CREATE TABLE agendamento_pesquisa (
    aps_codigo INT AUTO_INCREMENT PRIMARY KEY,
    age_codigo INT NOT NULL,
    psa_codigo INT NOT NULL,
    nota VARCHAR(60) DEFAULT '',
    observacao VARCHAR(1000) DEFAULT '',
    avaliado CHAR(1),
    dat_resposta TIMESTAMP
);

-- Cards kept by the payment stand-ins: gateway 'P' pagar.me (card_id = its card id, linked through usuario.card_id)
-- or 'C' ContaStar (cliente_externo = usuario.contastar_id).
CREATE TABLE cartao (
    car_codigo INT AUTO_INCREMENT PRIMARY KEY,
    gateway CHAR(1) DEFAULT 'P',
    card_id VARCHAR(60) NOT NULL,
    cliente_externo VARCHAR(60) DEFAULT '',
    titular VARCHAR(200) DEFAULT '',
    bandeira VARCHAR(30) DEFAULT '',
    primeiros_digitos VARCHAR(6) DEFAULT '',
    ultimos_digitos VARCHAR(4) DEFAULT '',
    expiracao VARCHAR(4) DEFAULT '',
    nascimento DATE,
    tipo_documento VARCHAR(10) DEFAULT 'CPF',
    documento VARCHAR(20) DEFAULT '',
    principal CHAR(1) DEFAULT '0',
    ativo CHAR(1) DEFAULT '1',
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Transactions of the pagar.me stand-in; valor in reais (the app sends cents).
CREATE TABLE transacao (
    tra_codigo INT AUTO_INCREMENT PRIMARY KEY,
    id_transaction VARCHAR(60) NOT NULL,
    card_id VARCHAR(60) DEFAULT '',
    valor DECIMAL(10,2) DEFAULT 0,
    parcelas INT DEFAULT 1,
    status VARCHAR(20) DEFAULT 'paid',
    recebedor VARCHAR(60) DEFAULT '',
    taxa INT DEFAULT 0,
    dat_cadastro TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- A user's saved address; tpe_codigo 1 home, 2 work, 3 other.
CREATE TABLE endereco (
    pen_codigo INT AUTO_INCREMENT PRIMARY KEY,
    usu_codigo INT NOT NULL,
    descricao VARCHAR(100) DEFAULT '',
    endereco VARCHAR(200) DEFAULT '',
    numero VARCHAR(20) DEFAULT '',
    complemento VARCHAR(100) DEFAULT '',
    bairro VARCHAR(100) DEFAULT '',
    cep VARCHAR(10) DEFAULT '',
    cid_codigo INT,
    latitude DOUBLE PRECISION,
    longitude DOUBLE PRECISION,
    principal CHAR(1) DEFAULT '0',
    tpe_codigo INT DEFAULT 1
);
