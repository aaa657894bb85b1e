-- Seed rows for the client home, news, reviews, surveys and the social timeline on top of seed.sql.
-- Photos are bare keys of files in data/s3, which the stand-in serves under /s3/ (Utils.HOST_S3).
--   julia / julia@example.com   Júlia Martins, client at Studio Exemplo (usuario 601, pessoa 601), password senha123:
--                               no review of the salon yet, no pending survey, not pre-registered. Session sessao-julia.
-- Timeline of Studio Exemplo, newest first: 602 Ana's text post, 601 Rafael's post with a photo, 1 Carlos's (seed.sql).

UPDATE noticia SET imagem = 'noticia-sabados.jpg' WHERE not_codigo = 1;
UPDATE noticia SET imagem = 'noticia-terca-da-barba.jpg' WHERE not_codigo = 2;

INSERT INTO pessoa (pes_codigo, empresa, tipo, nome, apelido, sexo, dat_nascimento, email, celular, cid_codigo) VALUES
    (601, 1, 'F', 'Júlia Martins', 'Júlia', 'F', DATE '1998-11-04', 'julia@example.com', '(11) 99666-6666', 1);

INSERT INTO usuario (usu_codigo, login, email, senha, nome) VALUES
    (601, 'julia', 'julia@example.com', 'e7d80ffeefa212b7c5c55700e4f7193e', 'Júlia Martins');

INSERT INTO perfil (prf_codigo, usu_codigo, empresa, pes_codigo, tpr_codigo, gestor) VALUES (601, 601, 1, 601, 1, '0');

INSERT INTO sessao (ses_codigo, token, prf_codigo) VALUES (601, 'sessao-julia', 601);

INSERT INTO noticia_usuario (nus_codigo, not_codigo, usu_codigo, lida, notificada) VALUES
    (601, 1, 601, '0', '0'),
    (602, 2, 601, '0', '0');

INSERT INTO postagem (pos_codigo, empresa, usu_codigo, descricao, imagem, dat_cadastro) VALUES
    (601, 1, 2, 'Degrad\u00EA navalhado de hoje. Quem vem amanh\u00E3?', 'post-degrade.jpg', LOCALTIMESTAMP - INTERVAL '2' DAY),
    (602, 1, 3, 'Adorei o corte de hoje! Recomendo o Rafa.', '', LOCALTIMESTAMP - INTERVAL '1' DAY);

INSERT INTO postagem_curtida (pcu_codigo, pos_codigo, usu_codigo) VALUES (601, 601, 3), (602, 601, 1);
