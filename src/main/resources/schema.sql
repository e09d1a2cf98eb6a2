-- Framework tables for MariaDB. Safe to run again: tables are created only when missing and
-- seed rows are skipped when their key already exists.
--   mariadb -h127.0.0.1 -uroot test < src/main/resources/schema.sql

-- Common codes. uppercd is the code group. A row with code '##' names its group (CodeXmlFile
-- writes it as the LCD element). The tags read code, codenm and msg_key (COM000001), the
-- buttons read etc_1 as their auth, CodeCache reads uppercd, corp_cd and etc_1..etc_3.
CREATE TABLE IF NOT EXISTS tb_code (
    uppercd   VARCHAR(20)  NOT NULL,
    code      VARCHAR(50)  NOT NULL,
    corp_cd   VARCHAR(10)  NOT NULL DEFAULT 'CMN',
    codenm    VARCHAR(200) NOT NULL DEFAULT '',
    msg_key   VARCHAR(100) NULL,
    sort_seq  INT          NOT NULL DEFAULT 0,
    etc_1     VARCHAR(200) NULL,
    etc_2     VARCHAR(200) NULL,
    etc_3     VARCHAR(200) NULL,
    use_yn    CHAR(1)      NOT NULL DEFAULT 'Y',
    PRIMARY KEY (uppercd, code, corp_cd)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Transaction log written by UCCOM020I when a request carries _TRANLOG=Y.
CREATE TABLE IF NOT EXISTS tb_tranlog (
    tran_seq     BIGINT        NOT NULL AUTO_INCREMENT,
    tran_id      VARCHAR(200)  NULL,
    user_id      VARCHAR(50)   NULL,
    user_ip      VARCHAR(50)   NULL,
    in_data      MEDIUMTEXT    NULL,
    ssn          VARCHAR(500)  NULL,
    succ_yn      CHAR(1)       NULL,
    rtn_cd       VARCHAR(20)   NULL,
    rtn_msg      VARCHAR(1000) NULL,
    tran_dt      DATETIME(3)   NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
    tran_end_dt  DATETIME(3)   NULL,
    PRIMARY KEY (tran_seq)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Code groups
INSERT IGNORE INTO tb_code (uppercd, code, codenm, sort_seq) VALUES
    ('DEMO',      '##', 'Demo codes',            0),
    ('COM002',    '##', 'Buttons',               0),
    ('SYSEXT',    '##', 'Allowed upload extensions', 0),
    ('SYSUNTYPE', '##', 'Refused upload content types', 0),
    ('ENCPARM',   '##', 'Parameters logged encoded', 0);

-- Demo group for example.jsp
INSERT IGNORE INTO tb_code (uppercd, code, codenm, msg_key, sort_seq) VALUES
    ('DEMO', '01', 'First',  'code.demo.01', 1),
    ('DEMO', '02', 'Second', 'code.demo.02', 2),
    ('DEMO', '03', 'Third',  NULL,           3);

-- Buttons (ButtonTag, ImageButtonTag): codenm is the label, etc_1 the auth
INSERT IGNORE INTO tb_code (uppercd, code, codenm, msg_key, sort_seq, etc_1) VALUES
    ('COM002', 'SEARCH', 'Search', 'btn.search', 1, 'R'),
    ('COM002', 'SAVE',   'Save',   'btn.save',   2, 'W');

-- Upload extensions (UploadAction reads etc_1)
INSERT IGNORE INTO tb_code (uppercd, code, codenm, sort_seq, etc_1) VALUES
    ('SYSEXT', 'jpg',  'JPEG image',   1,  'jpg'),
    ('SYSEXT', 'png',  'PNG image',    2,  'png'),
    ('SYSEXT', 'gif',  'GIF image',    3,  'gif'),
    ('SYSEXT', 'txt',  'Text',         4,  'txt'),
    ('SYSEXT', 'pdf',  'PDF',          5,  'pdf'),
    ('SYSEXT', 'xls',  'Excel',        6,  'xls'),
    ('SYSEXT', 'xlsx', 'Excel',        7,  'xlsx'),
    ('SYSEXT', 'doc',  'Word',         8,  'doc'),
    ('SYSEXT', 'docx', 'Word',         9,  'docx'),
    ('SYSEXT', 'csv',  'CSV',          10, 'csv');

-- Refused upload content types (UploadAction reads etc_1)
INSERT IGNORE INTO tb_code (uppercd, code, codenm, sort_seq, etc_1) VALUES
    ('SYSUNTYPE', 'EXE', 'Windows program', 1, 'application/x-msdownload'),
    ('SYSUNTYPE', 'SH',  'Shell script',    2, 'application/x-sh');

-- Parameters encoded in logs (CodeCache): etc_1 the name, etc_2 the type, etc_3 TRANLOG for the
-- transaction log too
INSERT IGNORE INTO tb_code (uppercd, code, codenm, sort_seq, etc_1, etc_2, etc_3) VALUES
    ('ENCPARM', 'SSN',    'Resident number', 1, 'SSN',    'SEED',    'TRANLOG'),
    ('ENCPARM', 'PASSWD', 'Password',        2, 'PASSWD', 'SHA-256', 'TRANLOG');
