create table if not exists example_user (id bigint auto_increment primary key, name varchar(50), age int);
