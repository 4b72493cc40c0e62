-- Schema des Beispiels: Orte und Kunden, je Tabelle eine Sequenz für nextId
CREATE SEQUENCE ort_seq;
CREATE TABLE ort (id int PRIMARY KEY, name varchar(40) NOT NULL);
CREATE SEQUENCE kunde_seq;
CREATE TABLE kunde (id int PRIMARY KEY, name varchar(40) NOT NULL, ort int REFERENCES ort);
INSERT INTO ort VALUES (nextval('ort_seq'), 'Bonn'), (nextval('ort_seq'), 'Köln');
INSERT INTO kunde VALUES (nextval('kunde_seq'), 'Anna', 1);
