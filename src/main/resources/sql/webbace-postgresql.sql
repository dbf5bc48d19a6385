-- webbace系统库（PostgreSQL），可重复执行
-- 不需要校验的URL：check_flag为1时只校验登录
create table if not exists sys_novalid_url (
	url varchar(256) primary key,
	check_flag varchar(8)
);
-- 模块的URL
create table if not exists sys_func_url (
	url varchar(256),
	func_id varchar(64),
	sys_id varchar(64),
	primary key (url, func_id)
);
-- 模块名称
create table if not exists sys_func (
	func_id varchar(64) primary key,
	func_name varchar(128)
);
-- 维度及上级维度
create table if not exists sys_dim (
	dim_id varchar(64) primary key,
	dim_name varchar(128),
	parent_dim_id varchar(64)
);
-- 维度编码
create table if not exists dim_code (
	dim_id varchar(64),
	code_value varchar(64),
	label_value varchar(128),
	order_value integer,
	parent_code_value varchar(64),
	primary key (dim_id, code_value)
);
-- 地域：mcp_flag为1表示直辖市，其city为自身
create table if not exists sys_area (
	province varchar(64),
	city varchar(64),
	county varchar(64),
	mcp_flag varchar(1),
	primary key (province, city, county)
);
-- 用户在各维度下可见的编码
create table if not exists sys_user_dim (
	user_id varchar(64),
	dim_id varchar(64),
	code_value varchar(64),
	primary key (user_id, dim_id, code_value)
);
-- 公司的存储库
create table if not exists sys_company_db (
	company_id varchar(64) primary key,
	db_id varchar(64),
	db_name varchar(128),
	db_type varchar(32),
	db_driver varchar(128),
	db_url varchar(512),
	db_user varchar(64),
	db_password varchar(128),
	db_schema varchar(64),
	db_table_space varchar(64)
);
-- 访问日志表按月由WebMapper.createVisitLogTable创建：visit_log_yyyyMM

insert into sys_novalid_url values
	('/platform/login/page', '0'), ('/manage/login/page', '0'), ('/platform/home', '1')
	on conflict do nothing;
insert into sys_func values
	('F0101', '销售报表'), ('F0102', '财务报表'), ('M0101', '用户管理')
	on conflict do nothing;
insert into sys_func_url values
	('/platform/report/list', 'F0101', 'BI'), ('/platform/report/list', 'F0102', 'BI'),
	('/platform/finance/list', 'F0102', 'BI'), ('/manage/user/list', 'M0101', 'MANAGE')
	on conflict do nothing;
insert into sys_dim values
	('AREA_L1', '大区', null), ('AREA_L2', '省分', 'AREA_L1'), ('AREA_L3', '地市', 'AREA_L2')
	on conflict do nothing;
insert into dim_code values
	('AREA_L1', 'R1', '华南', 1, null), ('AREA_L1', 'R2', '华北', 2, null),
	('AREA_L2', 'P1', '广东', 1, 'R1'), ('AREA_L2', 'P2', '河北', 2, 'R2'), ('AREA_L2', 'P3', '福建', 3, 'R1'),
	('AREA_L3', 'C1', '广州', 1, 'P1'), ('AREA_L3', 'C2', '深圳', 2, 'P1'), ('AREA_L3', 'C3', '石家庄', 3, 'P2')
	on conflict do nothing;
insert into sys_area values
	('北京', '北京', '东城区', '1'), ('北京', '北京', '海淀区', '1'),
	('广东', '广州', '天河区', '0'), ('广东', '广州', '越秀区', '0'), ('广东', '深圳', '南山区', '0'),
	('河北', '石家庄', '长安区', '0')
	on conflict do nothing;
insert into sys_user_dim values
	('U002', 'AREA_L3', 'C3')
	on conflict do nothing;
insert into sys_company_db values
	('C001', 'DB001', 'webbace', 'PostgreSQL', 'org.postgresql.Driver', 'jdbc:postgresql://localhost:5432/webbace',
	'webbace', 'PASSWORD_PLACEHOLDER', 'public', 'pg_default')
	on conflict do nothing;
