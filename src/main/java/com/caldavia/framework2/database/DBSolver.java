/*
 * Turns a CREATE TABLE statement into a DBTable model for two SQL dialects, either from SQL text
 * or by first fetching the statement for a named table through a DBStat. Each dialect pairs a
 * lexer, which splits the text into tokens, with an analyzer that walks those tokens as a state
 * machine: run gets the current state and returns the next one. Parsing starts at state 0, where a
 * fresh DBTable is created. The shared SqlAnalyer supplies what both dialects use: names,
 * parenthesized number pairs and column lists, the data type mapping, and skipping of CHECK
 * expressions and REFERENCES clauses. Parse errors from either stage are wrapped in DBException.
 */
package com.caldavia.framework2.database;

import com.caldavia.framework2.database.DBCreator.DBColumn;
import com.caldavia.framework2.database.DBCreator.DBColumn.DataType;
import com.caldavia.framework2.database.DBCreator.DBColumn.DateTime;
import com.caldavia.framework2.database.DBCreator.DBColumn.Numeric;
import com.caldavia.framework2.database.DBCreator.DBColumn.Text;
import com.caldavia.framework2.database.DBCreator.DBIndex;
import com.caldavia.framework2.database.DBCreator.DBTable;
import com.caldavia.framework2.str.StrAnalyer;
import com.caldavia.framework2.str.StrLexer;

import java.util.ArrayList;

public class DBSolver {
	
	/**
	 * Dispatches on the connection's type code: 1 goes to the MYSQL reader and 5 to the SQLITE
	 * reader. Any other value throws DBException before a query is run.
	 */
	public static DBTable solve(DBStat stat, String name) throws DBException{
		switch(stat.getType()){
		case 1:
			return MYSQL.solve(stat,name);
		case 5:
			return SQLITE.solve(stat,name);
		default:
			throw new DBException("datebase type not supported");
		}
	}
	
	/**
	 * Same dispatch as the DBStat overload, but it parses SQL text already in hand, so no database
	 * access happens.
	 */
	public static DBTable solve(String sql,short type) throws DBException{
		switch(type){
		case 1:
			return MYSQL.solve(sql);
		case 5:
			return SQLITE.solve(sql);
		default:
			throw new DBException("datebase type not supported");
		}
	}
	
	/**
	 * Base for the dialect analyzers. The helpers here read from the shared token position, so
	 * each call consumes the tokens it recognizes and leaves the next one for the caller.
	 */
	protected abstract static class SqlAnalyer extends StrAnalyer{
		
		/**
		 * Holds the one or two numbers written after a type name, as in VARCHAR(20) or
		 * DECIMAL(10,2). n stays null when only one number is given.
		 */
		protected static class NumPair{
			public Integer m;
			public Integer n;
		}
		
		public SqlAnalyer(ArrayList<String> tokens) throws AnalyerException {
			super(tokens);
		}

		
		/**
		 * Plain token read; the dialect analyzers override it to unwrap quoted identifiers.
		 */
		protected String getName() throws AnalyerException{
			return read();
		}
		
		/**
		 * Returns null when no '(' follows, so callers can tell a bare type from a sized one. For
		 * '(10,2)', m is 10 and n is 2; for '(10)', n stays null. A non-numeric token here makes
		 * the Integer constructor throw NumberFormatException.
		 */
		protected NumPair getNumPair() throws AnalyerException{
			if(match("(")){
				NumPair nums = new NumPair();
				nums.m = new Integer(read());
				if(match(",")){
					nums.n = new Integer(read());
				}
				throwMatch(")");
				return nums;
			}
			return null;
		}
		
		/**
		 * Reads a parenthesized, comma-separated column list and drops any ASC or DESC after each
		 * name, so '(a DESC, b)' gives [a, b] in written order. Returns null when the next token
		 * is not '('.
		 */
		protected ArrayList<String> getNames() throws AnalyerException{
			if(match("(")){
				ArrayList<String> names = new ArrayList<String>();
				names.add(getName());
				if(!match("ASC")){
					if(match("DESC")){}
				}
				while(match(",")){
					names.add(getName());
					if(!match("ASC")){
						if(match("DESC")){}
					}
				}
				throwMatch(")");
				return names;
			}else{
				return null;
			}
		}
		
		/**
		 * The type name is read first and then its optional size, so the size must come straight
		 * after the name.
		 */
		protected DataType getType() throws AnalyerException{
			String typeStr = read();
			NumPair nums = getNumPair();
			return getType(typeStr,nums);
		}
		
		
		/**
		 * Maps a type name to a DataType using strEqual. Integer types use only m, while REAL,
		 * DOUBLE and FLOAT use their sized constructor only when both m and n are present.
		 * Modifier words are consumed after the size and are recognized only in the listed order,
		 * for example UNSIGNED before ZEROFILL.
		 */
		protected DataType getType(String typeStr,NumPair nums) throws AnalyerException{
			DataType type;
			if(strEqual("BIT",typeStr)){
				Numeric.BIT t;
				if(nums == null || nums.m == null){
					t = new Numeric.BIT();
				}else{
					t = new Numeric.BIT(nums.m);
				}
				type = t;
			}else if(strEqual("TINYINT",typeStr)){
				Numeric.TINYINT t;
				if(nums == null || nums.m == null){
					t = new Numeric.TINYINT();
				}else{
					t = new Numeric.TINYINT(nums.m);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("SMALLINT",typeStr)){
				Numeric.SMALLINT t;
				if(nums == null || nums.m == null){
					t = new Numeric.SMALLINT();
				}else{
					t = new Numeric.SMALLINT(nums.m);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("MEDIUMINT",typeStr)){
				Numeric.MEDIUMINT t;
				if(nums == null || nums.m == null){
					t = new Numeric.MEDIUMINT();
				}else{
					t = new Numeric.MEDIUMINT(nums.m);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("INT",typeStr)){
				Numeric.INT t;
				if(nums == null || nums.m == null){
					t = new Numeric.INT();
				}else{
					t = new Numeric.INT(nums.m);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("INTEGER",typeStr)){
				Numeric.INTEGER t;
				if(nums == null || nums.m == null){
					t = new Numeric.INTEGER();
				}else{
					t = new Numeric.INTEGER(nums.m);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("BIGINT",typeStr)){
				Numeric.BIGINT t;
				if(nums == null || nums.m == null){
					t = new Numeric.BIGINT();
				}else{
					t = new Numeric.BIGINT(nums.m);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("REAL",typeStr)){
				Numeric.REAL t;
				if(nums == null || nums.m == null || nums.n == null){
					t = new Numeric.REAL();
				}else{
					t = new Numeric.REAL(nums.m,nums.n);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("DOUBLE",typeStr)){
				Numeric.DOUBLE t;
				if(nums == null || nums.m == null || nums.n == null){
					t = new Numeric.DOUBLE();
				}else{
					t = new Numeric.DOUBLE(nums.m,nums.n);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("FLOAT",typeStr)){
				Numeric.FLOAT t;
				if(nums == null || nums.m == null || nums.n == null){
					t = new Numeric.FLOAT();
				}else{
					t = new Numeric.FLOAT(nums.m,nums.n);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("DECIMAL",typeStr)){
				Numeric.DECIMAL t;
				if(nums == null || nums.m == null || nums.n == null){
					// Reached when m or n is missing. A lone length is accepted and given zero
					// decimals, so DECIMAL(10) becomes DECIMAL(10,0); no size at all throws.
					if(nums == null || nums.m == null || nums.n != null){
						throw new AnalyerException("DECIMAL type needs length and decimals");
					}else{
						t = new Numeric.DECIMAL(nums.m,0);
					}
				}else{
					t = new Numeric.DECIMAL(nums.m,nums.n);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("NUMERIC",typeStr)){
				Numeric.NUMERIC t;
				if(nums == null || nums.m == null || nums.n == null){
					// Same rule as DECIMAL: NUMERIC(8) becomes NUMERIC(8,0), and a missing length
					// throws.
					if(nums == null || nums.m == null || nums.n != null){
						throw new AnalyerException("NUMERIC type needs length and decimals");
					}else{
						t = new Numeric.NUMERIC(nums.m,0);
					}
				}else{
					t = new Numeric.NUMERIC(nums.m,nums.n);
				}
				if(match("UNSIGNED")) t.unsigned = true;
				if(match("ZEROFILL")) t.zerofill = true;
				type = t;
			}else if(strEqual("DATE",typeStr)){
				type = new DateTime.DATE();
			}else if(strEqual("TIME",typeStr)){
				type = new DateTime.TIME();
			}else if(strEqual("TIMESTAMP",typeStr)){
				type = new DateTime.TIMESTAMP();
			}else if(strEqual("DATETIME",typeStr)){
				type = new DateTime.DATETIME();
			}else if(strEqual("CHAR",typeStr) || strEqual("NCHAR",typeStr) || strEqual("CHARACTER",typeStr)){
				Text.CHAR t;
				if(nums == null || nums.m == null){
					throw new AnalyerException("CHAR type needs length");
				}else{
					t = new Text.CHAR(nums.m);
				}
				if(match("BINARY")) t.binary = true;
				if(match("ASCII")) t.ascii = true;
				if(match("UNICODE")) t.unicode = true;
				type = t;
			}else if(strEqual("VARCHAR",typeStr) || strEqual("NVARCHAR",typeStr)){
				Text.VARCHAR t;
				if(nums == null || nums.m == null){
					throw new AnalyerException("VARCHAR type needs length");
				}else{
					t = new Text.VARCHAR(nums.m);
				}
				if(match("BINARY")) t.binary = true;
				type = t;
			}else if(strEqual("TINYBLOB",typeStr)){
				type = new Text.TINYBLOB();
			}else if(strEqual("BLOB",typeStr)){
				type = new Text.BLOB();
			}else if(strEqual("MEDIUMBLOB",typeStr)){
				type = new Text.MEDIUMBLOB();
			}else if(strEqual("LONGBLOB",typeStr)){
				type = new Text.LONGBLOB();
			}else if(strEqual("TINYTEXT",typeStr)){
				Text.TINYTEXT t = new Text.TINYTEXT();
				if(match("BINARY")) t.binary = true;
				type = t;
			}else if(strEqual("TEXT",typeStr) || strEqual("NTEXT",typeStr)){
				Text.TEXT t = new Text.TEXT();
				if(match("BINARY")) t.binary = true;
				type = t;
			}else if(strEqual("MEDIUMTEXT",typeStr)){
				Text.MEDIUMTEXT t = new Text.MEDIUMTEXT();
				if(match("BINARY")) t.binary = true;
				type = t;
			}else if(strEqual("LONGTEXT",typeStr)){
				Text.LONGTEXT t = new Text.LONGTEXT();
				if(match("BINARY")) t.binary = true;
				type = t;
			}else if(strEqual("MONEY",typeStr)){
				// MONEY and SMALLMONEY have no type of their own and become fixed-point
				// DECIMAL(15,4) and DECIMAL(6,4).
				type = new Numeric.DECIMAL(15,4);
			}else if(strEqual("SMALLMONEY",typeStr)){
				type = new Numeric.DECIMAL(6,4);
			}else{
				throw new AnalyerException("unsupported data type "+typeStr);
			}
			return type;
		}
		
	
		// skips a parenthesized expression, including nested parentheses
		protected void skipExpr() throws AnalyerException{
			// Nesting depth past the opening parenthesis. The loop ends only on a ')' seen at
			// depth zero, so '(a(b)c)' is consumed whole.
			int stack = 0;
			throwMatch("(");
			while(stack > 0 || !match(")")){
				if(match("(")) stack ++;
				else if(match(")")) stack --;
				else next();
			}
		}
	
		
		/**
		 * Skips 'REFERENCES table (cols)' and any words that follow, such as ON DELETE actions,
		 * stopping before the ',' or ')' that ends the definition. Without REFERENCES it consumes
		 * nothing, which lets getColumn detect an unknown attribute.
		 */
		protected void skipRefDef() throws AnalyerException{
			if(match("REFERENCES")){
				read();
				getNames();
				while(!test(",") && !test(")")) read();
			}
		}
	}

	
	/**
	 * MySQL dialect: parses CREATE TABLE text as returned by SHOW CREATE TABLE.
	 */
	public static class MYSQL{
		
		protected static class MysqlLexer extends StrLexer{

			public MysqlLexer(String str) throws LexerException {
				super(str);
			}

			@Override
			protected int run(int state, char ch) throws LexerException {
				// Each pass consumes one lexical unit: whitespace, a block or line comment, a
				// quoted string or identifier, a number, a word, or any other single character as
				// its own token. The state is not used, so 0 is always returned.
				if(isSpaceChar(ch))next();
				else if(match(index,"/*")) solveComment("/*","*/");
				else if(match(index,"--")) solveComment("--","\r\n".toCharArray());
				else if(ch == '`' || ch == '\'' || ch == '"') solveCommonString();
				else if(isNumChar(ch)) solveCommonNumber();
				else if(isWordChar(ch)) solveCommonWord();
				else{
					addToken(ch);
					next();
				}
				return 0;
			}
		}
		
		protected static class MysqlAnalyer extends SqlAnalyer{
			
			protected static final int STATE_TABLE_START = 1;
			protected static final int STATE_TABLE_DEF = 2;
			protected static final int STATE_TABLE_OPTION = 3;
			
			protected DBTable table;
			
			public MysqlAnalyer(ArrayList<String> tokens) throws AnalyerException{
				super(tokens);
			}
			
			public DBTable getTable(){
				return table;
			}
			
			@Override
			protected int run(int state, String token) throws AnalyerException {
				switch(state){
				case 0:
					// State 0 is entered once before any grammar rule, so every later state can
					// rely on table being set.
					table = new DBTable();
					return STATE_TABLE_START;
				case STATE_TABLE_START:
					return tableStart();
				case STATE_TABLE_DEF:
					return tableDef();
				case STATE_TABLE_OPTION:
					return tableOption();
				default:
					throw new AnalyerException("unknow state "+state);
				}
			}
			@Override
			protected void end(int state) throws AnalyerException {
				// Input may end only while table options are being read, that is, after the
				// closing ')' of the definitions. Ending anywhere else is reported as illegal.
				switch(state){
				case STATE_TABLE_OPTION:
					break;
				default:
					throwIllegal();
					break;
				}
			}
			
			@Override
			protected String getName() throws AnalyerException{
				// A backtick-quoted identifier is returned without its quotes; otherwise the next
				// token is taken as is.
				String name = readStr("`",true); 
				if(name == null) name = read();
				return name;
			}
			
			
			
			/**
			 * Reads 'CREATE [TEMPORARY] TABLE [IF NOT EXISTS] [db.]name (' and then moves to the
			 * column definitions. With a dotted name the first part is moved into database, so
			 * 'shop.orders' gives database shop and name orders.
			 */
			protected int tableStart() throws AnalyerException{
				throwMatch("CREATE");
				if(match("TEMPORARY")) table.temp = true;
				throwMatch("TABLE");
				if(match("IF NOT EXISTS".split(" "))) table.ifnotexist = true;
				table.name = getName();
				if(match(".")){
					table.database = table.name;
					table.name = getName();
				}
				throwMatch("(");
				return STATE_TABLE_DEF;
			}
			
			/**
			 * Handles one item of the definition list per call. It returns STATE_TABLE_DEF after
			 * ',' or STATE_TABLE_OPTION after the closing ')'. An optional CONSTRAINT name is
			 * dropped first, and anything not starting with a known keyword is treated as a
			 * column.
			 */
			protected int tableDef() throws AnalyerException{
				if(match("CONSTRAINT")){
					read();
				}
				if(match("CHECK")){
					skipExpr();
				}else if(match("KEY") || match("INDEX")){
					String name = getName();
					String type = null;
					// The index type may come before the column list ('KEY k USING BTREE (a)') or
					// after it. If both are present, the later one is kept.
					if(!test("(")){
						match("USING");
						type = read();
					}
					DBIndex dbindex = new DBIndex(name,getNames());
					if(match("USING")) type = read();
					dbindex.type = type;
					table.addIndex(dbindex);
				}else if(match("PRIMARY KEY".split(" "))){
					// An optional word before the column list is skipped.
					if(!test("(")) read();
					table.addPkColNames(getNames().toArray(new String[0]));
				}else if(match("UNIQUE INDEX".split(" ")) || match("UNIQUE")){
					while(!test("(")) read();
					// The loop above has skipped any index name, so the listed columns are
					// registered together as one unique set.
					table.addUniqueColNames(getNames().toArray(new String[0]));
				}else if(match("FOREIGN KEY".split(" "))){
					while(!test("(")) read();
					// Foreign key columns are read and discarded, and the referenced table is
					// skipped too, so foreign keys are not kept in the DBTable.
					getNames();
					skipRefDef();
				}else if(match("FULLTEXT") || match("SPATIAL")){
					match("INDEX");
					if(!test("(")) read();
					// FULLTEXT and SPATIAL indexes are parsed only to move past them; nothing is
					// stored.
					getNames();
				}else{
					table.addColumn(getColumn());
				}
				if(match(",") )return STATE_TABLE_DEF;
				if(match(")")) return STATE_TABLE_OPTION;
				throw new AnalyerException("expect ',' or ')' at "+read()); 
			}
			
			/**
			 * Reads the name and type, then consumes column attributes in any order until the ','
			 * or ')' that ends the definition. UNIQUE and PRIMARY KEY attributes are recorded on
			 * the table, not on the column.
			 */
			protected DBColumn getColumn() throws AnalyerException{
				DBColumn col = new DBColumn(getName(),getType());
				int pos = -1;
				while(!test(",") && !test(")")){
					// no token consumed in the last pass: unknown column attribute
					if(pos == index) throw new AnalyerException("solve column error");
					pos = index;
					if (match("NOT NULL".split(" "))){
						col.notnull = true;
					}else if(match("NULL")){
						col.notnull = false;
					}else if(match("CHARACTER SET".split(" "))){
						col.charset = read();
						if(match("COLLATE")) col.collate = read();
					}else if(match("COLLATE")){
						col.collate = read();
					}else if(match("DEFAULT")){
						if(match("NULL")) col.defaultVal = null;
						else{
							String str = readStr("'",true);
							if(str != null){
								col.defaultVal = str;
							}else{
								str = read();
								// A negative number arrives as two tokens, so '-' and '5' are
								// joined into '-5' before parsing.
								if(str.equals("-")) str += read();
								if(Character.isLetter(str.charAt(0)) || str.charAt(0) == '_'){
									// a keyword such as CURRENT_TIMESTAMP (MariaDB writes current_timestamp()), kept as SQL
									col.defaultVal = new DBValPair.SqlString(str);
									// An empty argument list after the keyword is consumed so the
									// loop resumes at the next attribute.
									if(match("(")) throwMatch(")");
								}else{
									// Numbers with a dot become a Double and others a Long:
									// DEFAULT 1.5 gives 1.5, and DEFAULT 10 gives 10L.
									col.defaultVal = (str.indexOf('.') >= 0)?(Object)Double.parseDouble(str):(Object)Long.parseLong(str);
								}
							}
						}
					}else if(match("AUTO_INCREMENT")){
						col.autoinc = true;
					}else if(match("UNIQUE")){
						if(match("KEY")){}
						table.addUniqueColNames(col.name);
					}else if(match("PRIMARY KEY".split(" ")) || match("PRIMARY") || match("KEY")){
						table.addPkColNames(col.name);
					}else if(match("COMMENT")){
						// The column comment must be a quoted string.
						col.comment = readStr("'");
					}else{
						// Only REFERENCES is consumed here. Any other word leaves the position
						// unchanged, and the next pass throws.
						skipRefDef();
					}
				}
				return col;
			}
			
			/**
			 * Consumes one option per call and stays in STATE_TABLE_OPTION until the tokens run
			 * out, where end accepts that state. Options may appear in any order, and an
			 * unrecognized one throws.
			 */
			protected int tableOption() throws AnalyerException{
				if(match("ENGINE") || match("TYPE")){
					throwMatch("=");
					table.type = read();
				}else if(match("AUTO_INCREMENT")){
					throwMatch("=");
					table.autoinc = Long.parseLong(read());
				}else if(match("AVG_ROW_LENGTH")){
					throwMatch("=");
					table.avgrowlen = Long.parseLong(read());
				}else if(match("DEFAULT CHARACTER SET".split(" ")) || match("CHARACTER SET".split(" "))){
					// The '=' is optional here, unlike for most options, and a COLLATE may follow
					// within the same option.
					match("=");
					table.charset = read();
					if(match("COLLATE")){ match("="); table.collation = read(); }
				}else if(match("DEFAULT CHARSET".split(" "))){
					throwMatch("=");
					table.charset = read();
					if(match("COLLATE")){ match("="); table.collation = read(); }
				}else if(match("CHECKSUM")){
					throwMatch("=");
					// Any positive value turns checksum on; CHECKSUM=0 leaves it false.
					table.checksum = Long.parseLong(read()) > 0;
				}else if(match("COMMENT")){
					throwMatch("=");
					table.comment = readStr('\'');
				}else if(match("CONNECTION")){
					throwMatch("=");
					readStr('\'');
				}else if(match("ROW_FORMAT")){
					throwMatch("=");
					table.rowformat = read();
				}else if(match("CONNECTION") || match("MAX_ROWS") || match("MIN_ROWS") || match("PACK_KEYS") || match("PASSWORD")
						|| match("DELAY_KEY_WRITE") || match("INSERT_METHOD")
						|| match("DATA DIRECTORY".split(" ")) || match("INDEX DIRECTORY".split(" "))){
					// These options are recognized only so their value can be skipped.
					throwMatch("=");
					read();
				}else if(match("UNION")){
					throwMatch("=");
					// The UNION=(t1,t2) table list is skipped up to its closing ')'.
					throwMatch("(");
					while(!match(")")) next();
				}else{
					throw new AnalyerException("unknow table option "+read());
				}
				return STATE_TABLE_OPTION;
			}
		}
		
		
		/**
		 * Fetches the statement with SHOW CREATE TABLE, doubling backticks in the name so it stays
		 * one quoted identifier. Column 2 of the result holds the CREATE text, and when no row
		 * comes back, null is passed on to the text parser.
		 */
		public static DBTable solve(DBStat stat,String name) throws DBException{
			DBResult rs = DBHelper.fullQuery(stat, "SHOW CREATE TABLE `"+String.valueOf(name).replace("`","``")+"`");
			String sql = rs.next()?rs.getString(2):null;
			rs.close();
			return solve(sql);
		}
		
		
		public static DBTable solve(String sql) throws DBException{
			try {
				// getTable is called right after construction, so the tokens are fully parsed by
				// the time the analyzer's constructor returns. Lexer and analyzer errors alike
				// come out as DBException.
				return new MysqlAnalyer(new MysqlLexer(sql).getTokens()).getTable();
			} catch (Exception e) {
				throw new DBException(e);
			}
		}
	}

	/**
	 * SQLite dialect: parses the CREATE TABLE text stored in sqlite_master.
	 */
	public static class SQLITE{
		protected static class SqliteLexer extends StrLexer{

			public SqliteLexer(String str) throws LexerException {
				super(str);
			}

			@Override
			protected int run(int state, char ch) throws LexerException {
				if(isSpaceChar(ch))next();
				else if(match(index,"/*")) solveComment("/*","*/");
				else if(match(index,"--")) solveComment("--","\r\n".toCharArray());
				else if(ch == '`' || ch == '\'' || ch == '"') solveCommonString();
				else if(ch == '['){
					// [name] quoted identifier, taken up to the closing bracket
					int i = str.indexOf(']',index+1);
					// When a ']' is found, the token is the text between the brackets, so '[order
					// id]' gives 'order id', and lexing resumes after the ']'. Without one, the
					// rest of the input becomes the name and lexing stops.
					if(i >= 0){
						addToken(str.substring(index+1,i));
						index = i+1;
					}else{
						addToken(str.substring(index+1));
						index = str.length();
					}
				}
				else if(isNumChar(ch)) solveCommonNumber();
				else if(isWordChar(ch)) solveCommonWord();
				else{
					addToken(ch);
					next();
				}
				return 0;
			}
		}
		
		protected static class SqliteAnalyer extends SqlAnalyer{
			
			protected static final int STATE_TABLE_START = 1;
			protected static final int STATE_TABLE_DEF = 2;
			protected static final int STATE_TABLE_END = 3;
			
			protected DBTable table;

			public SqliteAnalyer(ArrayList<String> tokens) throws AnalyerException{
				super(tokens);
			}
			
			public DBTable getTable(){
				return table;
			}

			@Override
			protected int run(int state, String token) throws AnalyerException {
				switch(state){
				case 0:
					table = new DBTable();
					return STATE_TABLE_START;
					
				case STATE_TABLE_START:
					return tableStart();
					
				case STATE_TABLE_DEF:
					return tableDef();
					
				// After the closing ')' no further token is allowed, so any token that reaches
				// this state is reported.
				case STATE_TABLE_END:
					throw new AnalyerException("statment should be end at "+token);
					
				default:
					throw new AnalyerException("unknow state "+state);
				}
			}
			
			@Override
			protected String getName() throws AnalyerException{
				// Names quoted with a backtick, a bracket or a double quote are returned without
				// their quotes.
				String name = readStr("`[\"",true); 
				if(name == null) name = read();
				return name;
			}
			
			protected int tableStart() throws AnalyerException{
				throwMatch("CREATE");
				// TEMP is accepted as a synonym of TEMPORARY.
				if(match("TEMPORARY") || match("TEMP")) table.temp = true;
				throwMatch("TABLE");
				if(match("IF NOT EXISTS".split(" "))) table.ifnotexist = true;
				table.name = getName();
				if(match(".")){
					table.database = table.name;
					table.name = getName();
				}
				throwMatch("(");
				return STATE_TABLE_DEF;
			}
			
			/**
			 * In this grammar table constraints carry no index name, so the column list follows
			 * PRIMARY KEY or UNIQUE directly, and any ON CONFLICT clause after it is skipped.
			 */
			protected int tableDef() throws AnalyerException{
				if(match("CONSTRAINT")) read();
				if(match("CHECK")){
					skipExpr();
				}else if(match("PRIMARY KEY".split(" "))){
					table.addPkColNames(getNames().toArray(new String[0]));
					skipConflictClause();
				}else if(match("UNIQUE")){
					table.addUniqueColNames(getNames().toArray(new String[0]));
					skipConflictClause();
				}else if(match("FOREIGN KEY".split(" "))){
					getNames();
					skipRefDef();
				}else{
					table.addColumn(getColumn());
				}
				if(match(",") )return STATE_TABLE_DEF;
				if(match(")")) return STATE_TABLE_END;
				throw new AnalyerException("expect ',' or ')' at "+read()); 
			}
			
			
			/**
			 * Column attributes may appear in any order. AUTOINCREMENT is recognized only right
			 * after PRIMARY KEY and its optional sort order and conflict clause.
			 */
			protected DBColumn getColumn() throws AnalyerException{
				DBColumn col = new DBColumn(getName(),getType());
				int pos = -1;
				while(!test(",") && !test(")")){
					// no token consumed in the last pass: unknown column attribute
					if(pos == index) throw new AnalyerException("solve column error");
					pos = index;
					if (match("PRIMARY KEY".split(" "))){
						if(!match("ASC")){
							if(match("DESC")){}
						}
						skipConflictClause();
						table.addPkColNames(col.name);
						if(match("AUTO_INCREMENT") || match("AUTOINCREMENT")){
							col.autoinc = true;
						}
					}else if(match("NOT NULL".split(" "))){
						col.notnull = true;
						skipConflictClause();
					}else if(match("NULL")){
						col.notnull = false;
						skipConflictClause();
					}else if(match("UNIQUE")){
						table.addUniqueColNames(col.name);
						skipConflictClause();
					}else if(match("CHECK")){
						skipExpr();
					}else if(match("COLLATE")){
						col.collate = read();
					}else if(match("DEFAULT")){
						// A parenthesized default expression is skipped, and this method leaves
						// defaultVal unset for it.
						if(test("(")){
							skipExpr();
						}else if(match("NULL")){
							col.defaultVal = null;
						}else{
							String str = readStr("'",true);
							if(str != null){
								col.defaultVal = str;
							}else{
								str = read();
								if(str.equals("-")) str += read();
								if(Character.isLetter(str.charAt(0)) || str.charAt(0) == '_'){
									// a keyword such as CURRENT_TIMESTAMP, kept as SQL
									col.defaultVal = new DBValPair.SqlString(str);
								}else{
									col.defaultVal = (str.indexOf('.') >= 0)?(Object)Double.parseDouble(str):(Object)Long.parseLong(str);
								}
							}
						}
					}else{
						skipRefDef();
					}
				}
				return col;
			}
			
			/**
			 * Skips 'ON CONFLICT' plus its single resolution word, such as REPLACE. Without ON
			 * CONFLICT, nothing is consumed.
			 */
			protected void skipConflictClause() throws AnalyerException{
				if(match("ON CONFLICT".split(" "))) read();
			}
		}
		
		
		public static DBTable solve(DBStat stat,String name) throws DBException{
			// Looks up the stored CREATE statement, with the name quoted through formatSqlStr. A
			// missing table gives null, which is passed on to the text parser.
			DBResult rs = DBHelper.fullQuery(stat, 
					"SELECT sql FROM sqlite_master WHERE type='table' and name="+DBHelper.formatSqlStr(stat, name));
			String sql = rs.next()?rs.getString("sql"):null;
			rs.close();
			return solve(sql);
		}

		
		public static DBTable solve(String sql) throws DBException{
			try {
				// As in the MySQL reader, parsing is complete once the constructor returns, and
				// any failure becomes DBException.
				return new SqliteAnalyer(new SqliteLexer(sql).getTokens()).getTable();
			} catch (Exception e) {
				throw new DBException(e);
			}
		}
	}

}
