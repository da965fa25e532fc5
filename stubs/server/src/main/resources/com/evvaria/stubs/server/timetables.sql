-- Data of the timetable server stand-in (TimetableServer): the schedule schema that the app reads
-- from each network's HafasSQLite.db, the sample rows of two networks and the server's own tables.
-- A line "-- [name]" starts a section: [schema] is run into every network's database, [network X]
-- holds the schedule rows of network X only, [server] the tables that only the server reads.
-- Coordinates are CH1903/LV03 metres; start_times are minutes after the service day's midnight.

-- [schema]
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE station (id INTEGER PRIMARY KEY, name TEXT, city TEXT, station_icon_desc TEXT,
  nearby_station_radius INTEGER, has_complete_schedule INTEGER, ref_id TEXT, is_active INTEGER,
  northing REAL, easting REAL);
CREATE TABLE station_group (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE station_to_station_group_xref (station_id INTEGER, station_group_id INTEGER);
CREATE TABLE line (id TEXT PRIMARY KEY, name TEXT, bg_color_r REAL, bg_color_g REAL, bg_color_b REAL,
  fg_color_r REAL, fg_color_g REAL, fg_color_b REAL, agency TEXT);
CREATE TABLE traversal (id INTEGER PRIMARY KEY, line_id TEXT, start_times TEXT, availability BLOB,
  vehicle_type TEXT, stop_station_id INTEGER, low_platform INTEGER);
CREATE TABLE schedule (traversal_id INTEGER, station_id INTEGER, traversal_order INTEGER,
  time INTEGER, arrival_time INTEGER, is_end_station INTEGER);

-- [network zh]
-- Tiefenbrunnen is out of service (is_active 0): no trip calls there.
INSERT INTO station VALUES
  (1, 'Zürich HB', 'Zürich', 'T4:B31:S5', 500, 1, '8591001', 1, 248040, 683170),
  (2, 'Central', 'Zürich', 'T4', 500, 1, '8591002', 1, 248200, 683460),
  (3, 'Bellevue', 'Zürich', 'T4:B31', 500, 1, '8591003', 1, 246850, 683680),
  (4, 'Paradeplatz', 'Zürich', 'B31', 500, 1, '8591004', 1, 246990, 683100),
  (5, 'Stadelhofen', 'Zürich', 'T4:S5', 500, 1, '8591005', 1, 246900, 683900),
  (6, 'Oerlikon', 'Zürich', 'S5', 800, 1, '8591006', 1, 251730, 683550),
  (7, 'Hardbrücke', 'Zürich', 'B31', 500, 1, '8591007', 1, 249000, 681500),
  (8, 'Tiefenbrunnen', 'Zürich', NULL, 500, 1, '8591008', 0, 245800, 685100);
INSERT INTO station_group VALUES (1, 'Innenstadt'), (2, 'Zürich Nord');
INSERT INTO station_to_station_group_xref VALUES (1, 1), (2, 1), (3, 1), (4, 1), (5, 1), (7, 1), (6, 2);
INSERT INTO line VALUES
  ('T4', '4', 0.0, 0.4, 0.8, 1.0, 1.0, 1.0, '11'),
  ('B31', '31', 0.6, 0.2, 0.6, 1.0, 1.0, 1.0, '11'),
  ('S5', 'S5', 0.1, 0.1, 0.1, 1.0, 1.0, 1.0, '85');
INSERT INTO traversal VALUES
  (1, 'T4', '2,22,42,62,82,102,122,142,162,182,202,222,242,262,282,302,322,342,362,382,402,422,442,462,482,502,522,542,562,582,602,622,642,662,682,702,722,742,762,782,802,822,842,862,882,902,922,942,962,982,1002,1022,1042,1062,1082,1102,1122,1142,1162,1182,1202,1222,1242,1262,1282,1302,1322,1342,1362,1382,1402,1422', x'00', 'tram', 5, 1),
  (2, 'T4', '12,32,52,72,92,112,132,152,172,192,212,232,252,272,292,312,332,352,372,392,412,432,452,472,492,512,532,552,572,592,612,632,652,672,692,712,732,752,772,792,812,832,852,872,892,912,932,952,972,992,1012,1032,1052,1072,1092,1112,1132,1152,1172,1192,1212,1232,1252,1272,1292,1312,1332,1352,1372,1392,1412,1432', x'00', 'tram', 1, 1),
  (3, 'B31', '8,38,68,98,128,158,188,218,248,278,308,338,368,398,428,458,488,518,548,578,608,638,668,698,728,758,788,818,848,878,908,938,968,998,1028,1058,1088,1118,1148,1178,1208,1238,1268,1298,1328,1358,1388,1418', x'00', 'bus', 3, 1),
  (4, 'B31', '23,53,83,113,143,173,203,233,263,293,323,353,383,413,443,473,503,533,563,593,623,653,683,713,743,773,803,833,863,893,923,953,983,1013,1043,1073,1103,1133,1163,1193,1223,1253,1283,1313,1343,1373,1403,1433', x'00', 'bus', 7, 1),
  (5, 'S5', '0,30,60,90,120,150,180,210,240,270,300,330,360,390,420,450,480,510,540,570,600,630,660,690,720,750,780,810,840,870,900,930,960,990,1020,1050,1080,1110,1140,1170,1200,1230,1260,1290,1320,1350,1380,1410', x'00', 'train', 5, 0),
  (6, 'S5', '15,45,75,105,135,165,195,225,255,285,315,345,375,405,435,465,495,525,555,585,615,645,675,705,735,765,795,825,855,885,915,945,975,1005,1035,1065,1095,1125,1155,1185,1215,1245,1275,1305,1335,1365,1395,1425', x'00', 'train', 6, 0);
INSERT INTO schedule VALUES
  (1, 1, 0, 0, 0, 0), (1, 2, 1, 2, 2, 0), (1, 3, 2, 6, 5, 0), (1, 5, 3, -1, 8, 1),
  (2, 5, 0, 0, 0, 0), (2, 3, 1, 3, 3, 0), (2, 2, 2, 6, 6, 0), (2, 1, 3, -1, 8, 1),
  (3, 7, 0, 0, 0, 0), (3, 1, 1, 4, 4, 0), (3, 4, 2, 7, 7, 0), (3, 3, 3, -1, 10, 1),
  (4, 3, 0, 0, 0, 0), (4, 4, 1, 3, 3, 0), (4, 1, 2, 6, 6, 0), (4, 7, 3, -1, 10, 1),
  (5, 6, 0, 0, 0, 0), (5, 1, 1, 7, 6, 0), (5, 5, 2, -1, 10, 1),
  (6, 5, 0, 0, 0, 0), (6, 1, 1, 4, 3, 0), (6, 6, 2, -1, 10, 1);

-- [network ge]
INSERT INTO station VALUES
  (11, 'Cornavin', 'Genève', 'T15:B5:L1', 500, 1, '8592001', 1, 118400, 500050),
  (12, 'Bel-Air', 'Genève', 'T15', 500, 1, '8592002', 1, 117600, 500000),
  (13, 'Plainpalais', 'Genève', 'T15', 500, 1, '8592003', 1, 117000, 499700),
  (14, 'Rive', 'Genève', 'B5', 500, 1, '8592004', 1, 117400, 500900),
  (15, 'Eaux-Vives', 'Genève', 'L1', 500, 1, '8592005', 1, 117200, 501900),
  (16, 'Nations', 'Genève', 'T15:B5', 500, 1, '8592006', 1, 119400, 499800),
  (17, 'Aéroport', 'Le Grand-Saconnex', 'B5:L1', 800, 1, '8592007', 1, 121600, 497400);
INSERT INTO station_group VALUES (11, 'Centre'), (12, 'Rive droite');
INSERT INTO station_to_station_group_xref VALUES (12, 11), (13, 11), (14, 11), (15, 11), (11, 12), (16, 12), (17, 12);
-- Traversal 17 is a loop of line 5 that calls at Cornavin twice.
INSERT INTO line VALUES
  ('T15', '15', 0.55, 0.35, 0.15, 1.0, 1.0, 1.0, '881'),
  ('B5', '5', 0.0, 0.6, 0.3, 1.0, 1.0, 1.0, '881'),
  ('L1', 'L1', 0.8, 0.0, 0.1, 1.0, 1.0, 1.0, '85');
INSERT INTO traversal VALUES
  (11, 'T15', '4,24,44,64,84,104,124,144,164,184,204,224,244,264,284,304,324,344,364,384,404,424,444,464,484,504,524,544,564,584,604,624,644,664,684,704,724,744,764,784,804,824,844,864,884,904,924,944,964,984,1004,1024,1044,1064,1084,1104,1124,1144,1164,1184,1204,1224,1244,1264,1284,1304,1324,1344,1364,1384,1404,1424', x'00', 'tram', 13, 1),
  (12, 'T15', '14,34,54,74,94,114,134,154,174,194,214,234,254,274,294,314,334,354,374,394,414,434,454,474,494,514,534,554,574,594,614,634,654,674,694,714,734,754,774,794,814,834,854,874,894,914,934,954,974,994,1014,1034,1054,1074,1094,1114,1134,1154,1174,1194,1214,1234,1254,1274,1294,1314,1334,1354,1374,1394,1414,1434', x'00', 'tram', 16, 1),
  (13, 'B5', '10,40,70,100,130,160,190,220,250,280,310,340,370,400,430,460,490,520,550,580,610,640,670,700,730,760,790,820,850,880,910,940,970,1000,1030,1060,1090,1120,1150,1180,1210,1240,1270,1300,1330,1360,1390,1420', x'00', 'bus', 14, 1),
  (14, 'B5', '25,55,85,115,145,175,205,235,265,295,325,355,385,415,445,475,505,535,565,595,625,655,685,715,745,775,805,835,865,895,925,955,985,1015,1045,1075,1105,1135,1165,1195,1225,1255,1285,1315,1345,1375,1405,1435', x'00', 'bus', 17, 1),
  (15, 'L1', '5,35,65,95,125,155,185,215,245,275,305,335,365,395,425,455,485,515,545,575,605,635,665,695,725,755,785,815,845,875,905,935,965,995,1025,1055,1085,1115,1145,1175,1205,1235,1265,1295,1325,1355,1385,1415', x'00', 'train', 15, 0),
  (16, 'L1', '20,50,80,110,140,170,200,230,260,290,320,350,380,410,440,470,500,530,560,590,620,650,680,710,740,770,800,830,860,890,920,950,980,1010,1040,1070,1100,1130,1160,1190,1220,1250,1280,1310,1340,1370,1400,1430', x'00', 'train', 17, 0),
  (17, 'B5', '30,90,150,210,270,330,390,450,510,570,630,690,750,810,870,930,990,1050,1110,1170,1230,1290,1350,1410', x'00', 'bus', 14, 1);
INSERT INTO schedule VALUES
  (11, 16, 0, 0, 0, 0), (11, 11, 1, 4, 4, 0), (11, 12, 2, 7, 7, 0), (11, 13, 3, -1, 10, 1),
  (12, 13, 0, 0, 0, 0), (12, 12, 1, 3, 3, 0), (12, 11, 2, 6, 6, 0), (12, 16, 3, -1, 10, 1),
  (13, 17, 0, 0, 0, 0), (13, 16, 1, 9, 9, 0), (13, 11, 2, 14, 14, 0), (13, 14, 3, -1, 20, 1),
  (14, 14, 0, 0, 0, 0), (14, 11, 1, 6, 6, 0), (14, 16, 2, 11, 11, 0), (14, 17, 3, -1, 20, 1),
  (15, 17, 0, 0, 0, 0), (15, 11, 1, 8, 6, 0), (15, 15, 2, -1, 14, 1),
  (16, 15, 0, 0, 0, 0), (16, 11, 1, 8, 6, 0), (16, 17, 2, -1, 14, 1),
  (17, 11, 0, 0, 0, 0), (17, 16, 1, 4, 4, 0), (17, 11, 2, 8, 8, 0), (17, 14, 3, -1, 12, 1);

-- [server]
-- One row a network; realtime_network is its path segment in the real-time and REST URLs.
CREATE TABLE network (id TEXT PRIMARY KEY, name TEXT, lang TEXT, description TEXT,
  latitude REAL, longitude REAL, radius_km INTEGER, platforms TEXT, schedule_id TEXT,
  realtime_network TEXT);
INSERT INTO network VALUES
  ('zh', 'Netz Zürich', 'de', 'Tram, Bus und S-Bahn in Zürich', 47.378, 8.540, 15, 'android', '2025', 'zurich'),
  ('ge', 'Réseau Genève', 'fr', 'Tram, bus et train à Genève', 46.204, 6.143, 15, 'android', '2025', 'geneve');
-- The real-time rule: a line listed here reports real time, delayed by delay_minutes.
CREATE TABLE line_delay (network_id TEXT, line_id TEXT, delay_minutes INTEGER);
INSERT INTO line_delay VALUES ('zh', 'T4', 0), ('zh', 'S5', 2), ('ge', 'T15', 1), ('ge', 'L1', 4);
-- url is a path on this server, made absolute in the answer.
CREATE TABLE service_alert (network_id TEXT, locale TEXT, header TEXT, description TEXT, url TEXT);
INSERT INTO service_alert VALUES
  ('zh', 'de', 'Bauarbeiten am Bellevue', 'Die Linie 4 hält am Bellevue an der Ersatzhaltestelle.', 'maps/zh-netzplan.pdf'),
  ('ge', 'fr', 'Travaux à Rive', 'La ligne 5 dessert l''arrêt provisoire de Rive.', 'maps/ge-plan.pdf');
-- The network maps; file is the PDF's name in the maps bundle.
CREATE TABLE map (network_id TEXT, id TEXT, name TEXT, file TEXT);
-- The ticket apps of the manifest's tickets-apps; network_id names the network that links to one.
CREATE TABLE ticket_app (id TEXT PRIMARY KEY, network_id TEXT, lang TEXT, name TEXT, package TEXT, action TEXT,
  station_param TEXT);
INSERT INTO ticket_app VALUES ('zh-tickets', 'zh', 'de', 'Billette Zürich', 'com.example.tickets', 'com.example.tickets.BUY',
  'stationId');
INSERT INTO map VALUES ('zh', 'netz', 'Netzplan Zürich', 'zh-netzplan.pdf'), ('ge', 'plan', 'Plan du réseau', 'ge-plan.pdf');
