-- Rows for entry and sign-in, added to seed.sql. Keys of this file are in the 400s.
-- Outbox of the mails and SMS the service sends (password reminders, login e-mail by SMS): nothing leaves this
-- machine, the message is kept here. canal 'E' e-mail / 'S' SMS.
CREATE TABLE envio (
    env_codigo INT AUTO_INCREMENT PRIMARY KEY,
    canal CHAR(1) NOT NULL,
    destino VARCHAR(200) NOT NULL,
    assunto VARCHAR(200) DEFAULT '',
    texto VARCHAR(2000) DEFAULT '',
    usu_codigo INT,
    pes_codigo INT,
    dat_envio TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Marina (two salons) signs in with Facebook too, and came in through the app's own sign-up (pca 400), so her
-- drawer lists both salons. Rafael signs in with Google.
INSERT INTO pessoa_cadastro (pca_codigo, nome, email, celular, ddi, senha, facebook_id, token, dat_cadastro) VALUES
    (400, 'Marina Souza', 'multi@example.com', '(11) 99444-4444', '55', 'e7d80ffeefa212b7c5c55700e4f7193e',
        'fb-marina', '', LOCALTIMESTAMP - INTERVAL '120' DAY);

UPDATE usuario SET facebook_id = 'fb-marina', pca_codigo = 400 WHERE usu_codigo = 4;

UPDATE usuario SET id_terceiro = 'google-rafael', tipo_terceiro = '3' WHERE usu_codigo = 2;

-- Two logins sharing one e-mail (a couple), with no salon profile: the password reminder asks which login.
INSERT INTO usuario (usu_codigo, login, email, senha, nome) VALUES
    (400, 'joao.pereira', 'familia@example.com', 'e7d80ffeefa212b7c5c55700e4f7193e', 'João Pereira'),
    (401, 'lucia.pereira', 'familia@example.com', 'e7d80ffeefa212b7c5c55700e4f7193e', 'Lúcia Pereira');
