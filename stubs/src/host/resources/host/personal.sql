-- Stand-in for the device's personal.s3db: the read-only area / school / grade / subject / publisher database that
-- the personal-centre app keeps in PersonalControlData/ and com.gardebex.personal.database.DatabaseHelper opens.
-- host.PersonalDatabase builds it from this file (one statement per ';' at a line end).
-- Tables and columns are those DatabaseManager queries.

-- Areas. The hierarchy goes by resId prefix: the first 3 characters name the province, the first 5 the city.
-- type: '-1' municipality (its districts are type '3' rows), '0' province, '1' city with districts,
-- '2' district of a type '1' city, '3' city or district with no lower level.
-- Province rows fill "province", type 1/3 rows "city", type 2 rows "township".
CREATE TABLE Personal_district (resId TEXT, province TEXT, city TEXT, township TEXT, type TEXT);
INSERT INTO Personal_district VALUES
  ('110000', '北京', NULL, NULL, '-1'),
  ('110101', NULL, '东城区', NULL, '3'),
  ('110108', NULL, '海淀区', NULL, '3'),
  ('440000', '广东', NULL, NULL, '0'),
  ('440100', NULL, '广州市', NULL, '1'),
  ('440104', NULL, NULL, '越秀区', '2'),
  ('440106', NULL, NULL, '天河区', '2'),
  ('440300', NULL, '深圳市', NULL, '1'),
  ('440304', NULL, NULL, '福田区', '2'),
  ('440305', NULL, NULL, '南山区', '2'),
  ('440990', NULL, '东莞市', NULL, '3'),
  ('430000', '湖南', NULL, NULL, '0'),
  ('430100', NULL, '长沙市', NULL, '1'),
  ('430102', NULL, NULL, '芙蓉区', '2'),
  ('430104', NULL, NULL, '岳麓区', '2');

-- Schools. districtResId is the resId the area picker returns. type is a bit set of the stages taught:
-- 1 primary, 2 junior, 4 senior (3 = primary and junior, 6 = junior and senior, 7 = all three).
CREATE TABLE personal_school (resId TEXT, schoolName TEXT, districtResId TEXT, type TEXT, name TEXT);
INSERT INTO personal_school VALUES
  ('900101', '东城实验小学', '110101', '1', '东城实验小学'),
  ('900102', '东城第一中学', '110101', '2', '东城第一中学'),
  ('900103', '东城高级中学', '110101', '4', '东城高级中学'),
  ('900111', '海淀实验小学', '110108', '1', '海淀实验小学'),
  ('900112', '海淀中学', '110108', '6', '海淀中学'),
  ('900113', '海淀外国语学校', '110108', '7', '海淀外国语学校'),
  ('900201', '越秀第一小学', '440104', '1', '越秀第一小学'),
  ('900202', '越秀中学', '440104', '6', '越秀中学'),
  ('900211', '天河实验小学', '440106', '1', '天河实验小学'),
  ('900212', '天河路小学', '440106', '1', '天河路小学'),
  ('900213', '天河中学', '440106', '2', '天河中学'),
  ('900214', '天河高级中学', '440106', '4', '天河高级中学'),
  ('900215', '天河外国语学校', '440106', '7', '天河外国语学校'),
  ('900221', '福田小学', '440304', '1', '福田小学'),
  ('900222', '福田中学', '440304', '2', '福田中学'),
  ('900231', '南山实验学校', '440305', '7', '南山实验学校'),
  ('900232', '南山中学', '440305', '6', '南山中学'),
  ('900241', '东莞小学', '440990', '1', '东莞小学'),
  ('900242', '东莞中学', '440990', '6', '东莞中学'),
  ('900301', '芙蓉小学', '430102', '1', '芙蓉小学'),
  ('900302', '芙蓉中学', '430102', '6', '芙蓉中学'),
  ('900311', '岳麓小学', '430104', '3', '岳麓小学'),
  ('900312', '岳麓中学', '430104', '2', '岳麓中学');

-- Grades: the ids and names the app's own grade lists use; type is the stage (1 primary, 2 junior, 4 senior).
CREATE TABLE personal_grade (resId INTEGER, name TEXT, type INTEGER, sn INTEGER);
INSERT INTO personal_grade VALUES
  (1, '一年级', 1, 1), (2, '二年级', 1, 2), (3, '三年级', 1, 3), (4, '四年级', 1, 4), (5, '五年级', 1, 5),
  (6, '六年级', 1, 6), (20, '六年级(五四制)', 2, 7), (7, '七年级', 2, 8), (8, '八年级', 2, 9), (9, '九年级', 2, 10),
  (10, '高中一年级', 4, 11), (11, '高中二年级', 4, 12), (12, '高中三年级', 4, 13), (13, '高中必修1', 4, 14),
  (14, '高中必修2', 4, 15), (15, '高中必修3', 4, 16), (16, '高中必修4', 4, 17), (17, '高中必修5', 4, 18),
  (18, '高中必修', 4, 19);

CREATE TABLE personal_subject (resId INTEGER, name TEXT, sn INTEGER);
INSERT INTO personal_subject VALUES
  (1, '语文', 1), (2, '数学', 2), (3, '英语', 3), (4, '物理', 4), (5, '科学', 5), (6, '化学', 6), (7, '生物', 7),
  (8, '历史', 8), (9, '地理', 9), (10, '政治', 10);

CREATE TABLE personal_publisher (resId INTEGER PRIMARY KEY, name TEXT, sn INTEGER);
INSERT INTO personal_publisher VALUES
  (1, '人民教育出版社', 1), (2, '外语教学与研究出版社', 2), (3, '北京师范大学出版社', 3), (4, '译林出版社', 4);

-- The subject/publisher table of each province.
CREATE TABLE personal_join_info (provinceResId TEXT, tableName TEXT);
INSERT INTO personal_join_info VALUES ('110000', 'join_110000'), ('440000', 'join_440000'), ('430000', 'join_430000');

-- One row per school, grade of a stage the school teaches, and subject taught in that grade, in subject order
-- (the app pairs subjects and publishers by row position). Primary grades have no physics, chemistry, biology,
-- history, geography or politics; grades 1 and 2 no science; grade 7 no physics or chemistry; grade 8 no chemistry.
CREATE TABLE join_110000 (schoolResId TEXT, gradeResId TEXT, subjectResId INTEGER, publisherResID INTEGER);
CREATE TABLE join_440000 (schoolResId TEXT, gradeResId TEXT, subjectResId INTEGER, publisherResID INTEGER);
CREATE TABLE join_430000 (schoolResId TEXT, gradeResId TEXT, subjectResId INTEGER, publisherResID INTEGER);
CREATE TEMP VIEW school_grade_subject AS
  SELECT s.resId AS school, substr(s.districtResId, 1, 3) AS province, g.resId AS grade, g.type AS stage,
         sub.resId AS subject, sub.sn AS subjectSn
  FROM personal_school s, personal_grade g, personal_subject sub
  WHERE (CAST(s.type AS INTEGER) & g.type) != 0
    AND NOT (g.type = 1 AND sub.resId IN (4, 6, 7, 8, 9, 10))
    AND NOT (g.resId IN (1, 2) AND sub.resId = 5)
    AND NOT (g.resId = 7 AND sub.resId IN (4, 6))
    AND NOT (g.resId = 8 AND sub.resId = 6);
-- Beijing: mathematics of the senior stage from the Beijing normal press, the rest from the people's education press.
INSERT INTO join_110000
  SELECT school, grade, subject, CASE WHEN subject = 2 AND stage = 4 THEN 3 ELSE 1 END
  FROM school_grade_subject WHERE province = '110' ORDER BY school, grade, subjectSn;
-- Guangdong: English from the foreign-language press, the rest from the people's education press.
INSERT INTO join_440000
  SELECT school, grade, subject, CASE WHEN subject = 3 THEN 2 ELSE 1 END
  FROM school_grade_subject WHERE province = '440' ORDER BY school, grade, subjectSn;
-- Hunan: English from the Yilin press, the rest from the people's education press.
INSERT INTO join_430000
  SELECT school, grade, subject, CASE WHEN subject = 3 THEN 4 ELSE 1 END
  FROM school_grade_subject WHERE province = '430' ORDER BY school, grade, subjectSn;
