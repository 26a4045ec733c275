-- The stand-in game server's data: a few players with records, the tutorial circuit 0 and a
-- circuit in each of chapters 1 and 2. num_nazione is the nation's number in Countries.
insert into utenti (nome, id_nazione, num_nazione, registrazione) values
    ('Marco', 'Italy', 111, '2026/01/10 - 18:20:00'),
    ('Anna', 'Germany', 84, '2026/02/03 - 09:15:00'),
    ('Kenji', 'Japan', 113, '2026/03/21 - 21:40:00'),
    ('Lucia', 'Spain', 211, '2026/04/02 - 12:05:00');

-- grouped by circuit; a time is moves + (9 - squares past the line) / 10
insert into record (id_utente, id_circuito, tempo) values
    (1, 1, 14.2),
    (2, 1, 16.5),
    (3, 1, 17.3),
    (2, 2, 20.4),
    (1, 2, 21.8);

insert into circuiti (id, quad_orizz, quad_vert, capitolo) values
    (0, 25, 25, 0),
    (1, 20, 20, 1),
    (2, 30, 20, 2);

-- circuit 0, the tutorial: a square ring, start line across the left straight at y = 12
insert into segmenti (id_circuito, tipo_segmento, ordine, x, y) values
    (0, 0, 1, 8, 8), (0, 0, 2, 16, 8), (0, 0, 3, 16, 16), (0, 0, 4, 8, 16),
    (0, 1, 1, 1, 1), (0, 1, 2, 23, 1), (0, 1, 3, 23, 23), (0, 1, 4, 1, 23),
    (0, 2, 1, 1, 12), (0, 2, 2, 8, 12);

-- circuit 1 (chapter 1)
insert into segmenti (id_circuito, tipo_segmento, ordine, x, y) values
    (1, 0, 1, 6, 6), (1, 0, 2, 13, 6), (1, 0, 3, 13, 13), (1, 0, 4, 6, 13),
    (1, 1, 1, 1, 1), (1, 1, 2, 18, 1), (1, 1, 3, 18, 18), (1, 1, 4, 1, 18),
    (1, 2, 1, 1, 10), (1, 2, 2, 6, 10);

-- circuit 2 (chapter 2): a longer ring
insert into segmenti (id_circuito, tipo_segmento, ordine, x, y) values
    (2, 0, 1, 6, 6), (2, 0, 2, 23, 6), (2, 0, 3, 23, 13), (2, 0, 4, 6, 13),
    (2, 1, 1, 1, 1), (2, 1, 2, 28, 1), (2, 1, 3, 28, 18), (2, 1, 4, 1, 18),
    (2, 2, 1, 1, 10), (2, 2, 2, 6, 10);
