/*
 * Builds table-structure objects from nested constant-holding classes and turns those objects into
 * dialect-specific DDL text. convert reads a class's public static NAME value and the public
 * static fields of its nested Cols class, decoding each field's underscore-separated name into a
 * column type, nullability and primary-key flag; converts applies that to every qualifying nested
 * class and sorts the tables by name. DBTable, DBIndex, DBColumn and the DataType class tree hold
 * the structure. The getCreateTableSql, getDropTableSql and getAddColumnSql entry points pass a
 * short statement type to one of five renderer classes: MYSQL, MSSQL, ORASQL, DB2SQL and SQLITE.
 * doDropTable and doCheckTable look the table up first and run the generated statement only when
 * the lookup result calls for it.
 */
package com.caldavia.framework2.database;

import com.caldavia.framework2.database.DBCreator.DBColumn.DataType;
import com.caldavia.framework2.database.DBCreator.DBColumn.DateTime;
import com.caldavia.framework2.database.DBCreator.DBColumn.Numeric;
import com.caldavia.framework2.database.DBCreator.DBColumn.Text;
import com.caldavia.framework2.tool.ToolStr;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 数据库表结构创建工具<br/>
 * 约定创建表结构的格式<br/>
 *
 * 基于约定格式的自动构造表结构函数<br/>
 * 基于数据库表结构对象的自动构造SQL语句函数<br/>
 */
public class DBCreator {

    /*** 私有常量 ***/
    private static final String CN_NULL = "N";      // 可以为空
    /**
     * These tokens are compared against each segment after the first underscore of a Cols field
     * name, in any order; N turns NOT NULL off and PK adds the column to the primary key.
     */
    private static final String CP_PK = "PK";       // 主键
    /**
     * An exact type token selects a default size, while DEC, C and V may also carry a digit tail
     * such as C20 or V50, which parseNums reads in the prefix branches further down.
     */
    private static final String CT_TINYINT = "TI";  // 数据类型：整形
    private static final String CT_SMALLINT = "SI"; // 数据类型：整形
    private static final String CT_MEDIUMINT = "MI";// 数据类型：整形
    private static final String CT_INT = "I";       // 数据类型：整形
    private static final String CT_BIGINT = "BI";   // 数据类型：整形
    private static final String CT_FLOAT = "F";     // 数据类型：浮点
    private static final String CT_DOUBLE = "D";    // 数据类型：浮点
    /**
     * A bare DEC gives DECIMAL(19,4); DEC followed by digits has those digits split into precision
     * and scale, so DEC102 gives DECIMAL(10,2).
     */
    private static final String CT_DECIMAL = "DEC"; // 数据类型：定点
    private static final String CT_DATETIME = "DT"; // 数据类型：日期时间
    private static final String CT_CHAR = "C";      // 数据类型：字符
    private static final String CT_VARCHAR = "V";   // 数据类型：字符
    private static final String CT_TEXT = "T";      // 数据类型：字符

    /***************************************************************************************************************************************
       
     通过Class对象定义（该表和列对应的名字通过本类内部约定解析），自动生成DBTable对象.

    ***************************************************************************************************************************************/
    /**
     * 将类定义反射转换为表结构定义<br/>
     *   tb  为表定义的class
     */
    public static DBTable convert(Class tb) {
        // Every reflective failure lands in the catch at the end, which logs at SEVERE and returns
        // null instead of throwing. This covers a missing NAME, a missing Cols, access errors, or
        // an instance field read with a null receiver, which raises NullPointerException.
        try {
            // NAME must be a public field that can be read without an instance, and the toString
            // of its value becomes the table name.
            String tbName = tb.getField("NAME").get(null).toString();
            // Every converted table gets the InnoDB engine and the utf8 charset; only the MYSQL
            // renderer writes these, as ENGINE= and DEFAULT CHARSET=.
            DBTable table = new DBTable(tbName, DBTable.TYPE_INNODB, DBTable.CHARSET_UTF8);

            Class cols = null;
            // getClasses lists only public member classes, so Cols must be public to be found, and
            // it is matched by simple name alone.
            for (Class c : tb.getClasses()) {
                if ("Cols".equals(c.getSimpleName())) {
                    cols = c;
                }
            }
            // Throwing here sends a missing Cols class down the same log-and-return-null path as
            // every other failure.
            if (cols == null) {
                throw new NoSuchFieldException("Cols");
            }
            // Columns are added in the order Class.getFields returns them, and the Java platform
            // does not specify that order, so column order in the output need not follow
            // declaration order.
            for (Field f : cols.getFields()) {
                // 字段名约定：[别名]_[数据类型]_[可以为空]_[主键]
                String colParam = f.getName();
                // The field's value becomes the SQL column name, and the field name only encodes
                // options; for example, a field ID_BI_PK holding "id" yields column id of type
                // BIGINT, NOT NULL, in the primary key.
                String colName = f.get(null).toString();
                DataType type = null;
                // A column starts as NOT NULL and outside the key, and only an N or PK segment
                // changes that.
                boolean notNull = true;
                boolean isPk = false;
                // split drops trailing empty strings but keeps inner ones, so ID__N yields an
                // empty middle segment, which the blank check below skips.
                String[] params = colParam.split("_");
                // Index 0 is the alias and is never read as an option, so a field name with no
                // underscore gets the TEXT fallback, NOT NULL, and no key.
                for (int i = 1; i < params.length; i++) {
                    String param = params[i];
                    if (param == null || param.trim().isEmpty()) {
                        continue;
                    }
                    if (CN_NULL.equals(param)) {
                        notNull = false;
                    } else if (CP_PK.equals(param)) {
                        isPk = true;
                    } else if (CT_TINYINT.equals(param)) {
                        type = new DBColumn.Numeric.TINYINT();
                    } else if (CT_SMALLINT.equals(param)) {
                        type = new DBColumn.Numeric.SMALLINT();
                    } else if (CT_MEDIUMINT.equals(param)) {
                        type = new DBColumn.Numeric.MEDIUMINT();
                    } else if (CT_INT.equals(param)) {
                        type = new DBColumn.Numeric.INT();
                    } else if (CT_BIGINT.equals(param)) {
                        type = new DBColumn.Numeric.BIGINT();
                    } else if (CT_FLOAT.equals(param)) {
                        type = new DBColumn.Numeric.FLOAT();
                    } else if (CT_DOUBLE.equals(param)) {
                        type = new DBColumn.Numeric.DOUBLE();
                    } else if (CT_DECIMAL.equals(param)) {
                        type = new DBColumn.Numeric.DECIMAL(19,4);
                    } else if (CT_DATETIME.equals(param)) {
                        type = new DBColumn.DateTime.DATETIME();
                    } else if (CT_CHAR.equals(param)) {
                        type = new DBColumn.Text.CHAR(36);
                    } else if (CT_VARCHAR.equals(param)) {
                        type = new DBColumn.Text.VARCHAR(200);
                    } else if (CT_TEXT.equals(param)) {
                        type = new DBColumn.Text.TEXT();
                    } else if (param.startsWith(CT_DECIMAL)) {
                        // Precision and scale come from the two halves of the digit tail: DEC1810
                        // splits into 18 and 10, giving DECIMAL(18,10). An odd length puts the
                        // extra digit in the first half, so DEC194 gives 19 and 4 and DEC52 gives
                        // 5 and 2.
                        int[] decimalNums = parseNums(CT_DECIMAL, param, 19, 4);
                        type = new DBColumn.Numeric.DECIMAL(decimalNums[1], decimalNums[2]);
                    } else if (param.startsWith(CT_CHAR)) {
                        // CHAR uses the whole tail, so C20 gives CHAR(20); any other token
                        // starting with C, such as CX, fails to parse and falls back to 36.
                        int[] charNums = parseNums(CT_CHAR, param, 36, 0);
                        type = new DBColumn.Text.CHAR(charNums[0]);
                    } else if (param.startsWith(CT_VARCHAR)) {
                        // VARCHAR also uses the whole tail, so V50 gives VARCHAR(50), and a
                        // non-numeric tail gives VARCHAR(200).
                        int[] varcharNums = parseNums(CT_VARCHAR, param, 200, 0);
                        type = new DBColumn.Text.VARCHAR(varcharNums[0]);
                    }
                }
                // When no type token is recognised, the column falls back to TEXT, so unknown
                // segments are ignored and never abort the conversion.
                if (type == null) {
                    type = new DBColumn.Text.TEXT();
                }
                // notNull is boxed into the column's Boolean, so every converted column renders an
                // explicit NOT NULL or NULL.
                table.addColumn(new DBColumn(colName, type, notNull));
                // Key columns are appended in field order, so a composite key follows the same
                // getFields order as the column list.
                if (isPk) {
                    table.addPkColNames(colName);
                }
            }
            return table;
        } catch (Exception ex) {
            Logger.getLogger(DBCreator.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * 返回指定类型中所有定义的表<br/>
     */
    public static DBTable[] converts(Class cls) {
        // Only public static nested classes that have both a public NAME field and a public nested
        // Cols class are converted; others are skipped silently, and a class that convert fails on
        // is logged there and dropped here as null.
        ArrayList<DBTable> tables = new ArrayList<DBTable>();
        for (Class tb : cls.getClasses()) {
            int modifiers = tb.getModifiers();
            // getClasses already limits the scan to public member classes, and this test also
            // excludes inner, non-static classes.
            if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
                continue;
            }
            boolean hasName = false;
            boolean hasCols = false;
            // getFields includes inherited public fields, so a NAME declared in a superclass or an
            // implemented interface also qualifies.
            for (Field f : tb.getFields()) {
                if ("NAME".equals(f.getName())) {
                    hasName = true;
                }
            }
            for (Class c : tb.getClasses()) {
                if ("Cols".equals(c.getSimpleName())) {
                    hasCols = true;
                }
            }
            if (hasName && hasCols) {
                DBTable table = convert(tb);
                if (table != null) {
                    tables.add(table);
                }
            }
        }
        // The sort uses DBTable.compareTo, which orders by String.compareTo on the names, so it is
        // case-sensitive and uppercase letters sort before lowercase.
        Collections.sort(tables);
        // When no nested class qualifies, the result is an empty array, not null.
        return tables.toArray(new DBTable[tables.size()]);
    }

    /**
     * 解析缩写的定义，获取数据类型的参数<br/>
     *   prefix  定义的前缀
     *   param   数据类型的参数
     *   defNumA 参数A的默认值
     *   defNumB 参数B的默认值
     */
    private static int[] parseNums(String prefix, String param, int defNumA, int defNumB) {
        // The tail after the prefix is read three ways: whole in nums[0], used for CHAR and
        // VARCHAR, and as a first half and a second half in nums[1] and nums[2], used for DECIMAL.
        // Callers reach here only after startsWith(prefix), so the substring call cannot go out of
        // range.
        String numPart = param.substring(prefix.length());
        // index is the ceiling of half the length: length 4 gives 2, 3 gives 2 and 1 gives 1, so a
        // one-digit tail leaves an empty second half that falls back to defNumB.
        int index = numPart.length() - numPart.length() / 2;
        int[] nums = new int[3];
        // For DEC the whole tail is parsed too but not used by the caller; DEC102 yields {102, 10,
        // 2}.
        nums[0] = parseNum(numPart, defNumA);
        nums[1] = parseNum(numPart.substring(0, index), defNumA);
        nums[2] = parseNum(numPart.substring(index), defNumB);
        return nums;
    }
    /**
     * 解析整型数字<br/>
     */
    private static int parseNum(String numStr, int defaultVal) {
        // Anything Integer.parseInt rejects returns the default with no log. That includes an
        // empty string, non-digits and values outside int range. A leading sign is accepted, so
        // negative numbers come through unchanged.
        if (numStr == null) {
            return defaultVal;
        }
        int num = defaultVal;
        try {
            num = Integer.parseInt(numStr);
        } catch (Exception ex) {}
        return num;
    }

    /**
     * 数据库表定义
     */
    public static class DBTable implements Comparable<DBTable> {
        /** 表类型 */
        public static final String TYPE_MYISAM = "MyISAM"; // 类型：核心
        /**
         * Engine names are written after ENGINE= exactly as they are, and only by the MYSQL
         * renderer; convert always chooses InnoDB.
         */
        public static final String TYPE_INNODB = "InnoDB"; // 类型：事务
        public static final String TYPE_MEMORY = "Memory"; // 类型：内存

        /** 行存储方式 */
        public static final String FORMAT_DEFAULT = "DEFAULT";
        /**
         * These are values for rowformat, which only the MYSQL renderer writes, as
         * ROW_FORMAT=value.
         */
        public static final String FORMAT_DYNAMIC = "DYNAMIC";
        public static final String FORMAT_FIXED = "FIXED";
        public static final String FORMAT_COMPRESSED = "COMPRESSED";
        public static final String FORMAT_REDUNDANT = "REDUNDANT";
        public static final String FORMAT_COMPACT = "COMPACT";

        /** 字符集 */
        public static final String CHARSET_UTF8 = "utf8";

        /**
         * MYSQL, MSSQL, ORASQL and SQLITE prefix the table name with this qualifier, each with its
         * own separator; DB2SQL leaves it out.
         */
        public String database; // 数据库名称
        public String name; // 表名称
        /**
         * The list fields stay null until the first add call, and each renderer skips a clause
         * whose list is null.
         */
        public ArrayList<DBColumn> columns; // 列定义
        public ArrayList<String> pkColNames; // 主键定义
        public ArrayList<String> uniqueColNames; // 唯一字段定义
        public ArrayList<DBIndex> indexs; // 索引定义
        /**
         * In the table-option fields, null means the option is left out; type, charset, collation,
         * autoinc, avgrowlen, checksum, rowformat and comment are read only by the MYSQL renderer.
         */
        public String type; // 表类型
        public String charset; // 字符集
        public String collation; // 校验集
        public Long autoinc; // 自动增长
        public Long avgrowlen; // 平均行长度
        public Boolean checksum; // 校验和
        public String rowformat; // 行存储方式
        /**
         * temp becomes TEMPORARY in MYSQL and SQLITE output and a # before the name in MSSQL
         * output, while ifnotexist is written only by MYSQL and SQLITE.
         */
        public Boolean temp; // 临时表
        public Boolean ifnotexist; // 不存在时创建
        public String comment; // 注解

        /**
         * The constructors set only the fields they take; every other field stays null and is left
         * out of the generated SQL.
         */
        public DBTable() {}

        public DBTable(String name) {
            this.name = name;
        }

        public DBTable(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public DBTable(String name, String type, String charset) {
            this.name = name;
            this.type = type;
            this.charset = charset;
        }

        public DBTable(String name, String type, String charset, String comment) {
            this.name = name;
            this.type = type;
            this.charset = charset;
            this.comment = comment;
        }

        /**
         * The column list is created on first use, so a table with no columns keeps a null list
         * and renders an empty definition.
         */
        public void addColumn(DBColumn column) {
            if (columns == null) {
                columns = new ArrayList<DBColumn>();
            }
            columns.add(column);
        }
        /**
         * Names are appended without removing duplicates; the first call copies the varargs into a
         * new list, so later additions never write through to the caller's array.
         */
        public void addPkColNames(String... colNames) {
            if (pkColNames == null) {
                pkColNames = array2list(colNames);
            } else {
                pkColNames.addAll(Arrays.asList(colNames));
            }
        }
        public void addUniqueColNames(String... colNames) {
            if (uniqueColNames == null) {
                uniqueColNames = array2list(colNames);
            } else {
                uniqueColNames.addAll(Arrays.asList(colNames));
            }
        }
        /**
         * This overload wraps the names in a new list and leaves the index type null, so MYSQL
         * output has no USING clause for it.
         */
        public void addIndex(String name, String... colNames) {
            addIndex(new DBIndex(name, array2list(colNames)));
        }
        public void addIndex(DBIndex index) {
            if (indexs == null) {
                indexs = new ArrayList<DBIndex>();
            }
            indexs.add(index);
        }

        /**
         * Returns a new, growable ArrayList; a bare Arrays.asList is fixed-size and backed by arr,
         * so a later addAll on it would throw UnsupportedOperationException.
         */
        public static ArrayList<String> array2list(String... arr) {
            ArrayList<String> list = new ArrayList<String>();
            list.addAll(Arrays.asList(arr));
            return list;
        }

        @Override
        public int compareTo(DBTable o) {
            // Both names go through ToolStr.nullToEmpty, and a null argument is compared as an
            // empty name, so converts can sort tables without checking for null.
            String name1 = ToolStr.nullToEmpty(this.name);
            String name2 = (o != null ? ToolStr.nullToEmpty(o.name) : "");
            return name1.compareTo(name2);
        }

    }

    /**
     * 数据库表的键定义
     */
    public static class DBIndex {
        /** 索引算法 */
        public static final String TYPE_BTREE = "BTREE";       // BTREE算法
        /**
         * When an index's type holds one of these, MYSQL output writes it after USING, as in INDEX
         * `idx` USING BTREE(`a`).
         */
        public static final String TYPE_FULLTEXT = "FULLTEXT"; // 全文检索
        public static final String TYPE_HASH = "HASH";         // HASH算法
        public static final String TYPE_RTREE = "RTREE";       // RTREE算法

        /**
         * MYSQL output renders name, type and colNames; the other renderers write no index clauses
         * at all.
         */
        public String name;
        public String kind;
        public String type;
        public ArrayList<String> colNames;

        /**
         * colNames is kept by reference, so later changes to that list show up in the generated
         * SQL.
         */
        public DBIndex(String name, ArrayList<String> colNames) {
            this.name = name;
            this.colNames = colNames;
        }

    }

    /**
     * 数据库表中的数据列定义
     */
    public static class DBColumn {
        public String name; // 列名称
        public DataType type; // 数据类型
        /**
         * When notnull is null, neither NOT NULL nor NULL is written, and the database's own
         * default applies.
         */
        public Boolean notnull; // 不能为空
        /**
         * Renderers write defaultVal by its runtime type: a String goes through the renderer's
         * helper formatSqlStr, a DBValPair.SqlString contributes its sql text unchanged, and
         * anything else uses toString, so Integer 0 gives DEFAULT 0.
         */
        public Object defaultVal; // 默认值
        /**
         * autoinc is written as AUTO_INCREMENT by MYSQL and as IDENTITY (1,1) by MSSQL; the other
         * renderers do not read it.
         */
        public Boolean autoinc; // 自动增长
        public String comment; // 注解
        /**
         * charset is written only by MYSQL, and collate by MYSQL, MSSQL and SQLITE.
         */
        public String charset; // 字符集（文本类型）
        public String collate; // 校验集（文本类型）

        /**
         * 数据列类型定义（抽象类）
         */
        public static abstract class DataType {}

        /**
         * 数据列类型：数值
         */
        public static abstract class Numeric extends DataType {

            /** 数据列类型：二进制类型 */
            public static class BIT extends Numeric {
                /**
                 * m stays null under the no-argument constructor; MYSQL then writes plain BIT, and
                 * ORASQL substitutes RAW(1).
                 */
                public Integer m;
                public BIT() {}
                public BIT(int m) {
                    this.m = m;
                }
            }

            /** 数据列类型：整型 */
            public static class TINYINT extends Numeric {
                /**
                 * In the integer types, a null m leaves out the display width, and unsigned and
                 * zerofill are written only when true and only by MYSQL.
                 */
                public Integer m;
                public Boolean unsigned;
                public Boolean zerofill;
                public TINYINT() {}
                public TINYINT(int m) {
                    this.m = m;
                }
            }
            public static class SMALLINT extends Numeric {
                public Integer m;
                public Boolean unsigned;
                public Boolean zerofill;
                public SMALLINT() {}
                public SMALLINT(int m) {
                    this.m = m;
                }
            }
            public static class MEDIUMINT extends Numeric {
                public Integer m;
                public Boolean unsigned;
                public Boolean zerofill;
                public MEDIUMINT() {}
                public MEDIUMINT(int m) {
                    this.m = m;
                }
            }
            public static class INT extends Numeric {
                public Integer m;
                public Boolean unsigned;
                public Boolean zerofill;
                public INT() {}
                public INT(int m) {
                    this.m = m;
                }
            }
            /**
             * INTEGER extends INT, so every renderer's INT branch catches it and it comes out
             * under that renderer's INT keyword, such as NUMBER(10) in ORASQL.
             */
            public static class INTEGER extends INT {
                public INTEGER() {}
                public INTEGER(int M) {
                    super(M);
                }
            }
            public static class BIGINT extends Numeric {
                public Integer m;
                public Boolean unsigned;
                public Boolean zerofill;
                public BIGINT() {}
                public BIGINT(int m) {
                    this.m = m;
                }
            }

            /** 数据列类型：浮点（非精确数值） */
            public static class FLOAT extends Numeric {
                /**
                 * d is written only when m is also set, giving FLOAT(m,d) in MYSQL; the other
                 * renderers write neither.
                 */
                public Integer m;
                public Integer d;
                public Boolean unsigned;
                public Boolean zerofill;
                public FLOAT() {}
                public FLOAT(int m) {
                    this.m = m;
                }
                public FLOAT(int m, int d) {
                    this.m = m;
                    this.d = d;
                }
            }
            public static class DOUBLE extends Numeric {
                public Integer m;
                public Integer d;
                public Boolean unsigned;
                public Boolean zerofill;
                public DOUBLE() {}
                public DOUBLE(int m) {
                    this.m = m;
                }
                public DOUBLE(int m, int d) {
                    this.m = m;
                    this.d = d;
                }
            }
            /**
             * DOUBLE_PRECISION and REAL extend DOUBLE, so each renderer writes them exactly as it
             * writes DOUBLE, such as BINARY_DOUBLE in ORASQL and FLOAT(53) in MSSQL.
             */
            public static class DOUBLE_PRECISION extends DOUBLE {
                public DOUBLE_PRECISION() {}
                public DOUBLE_PRECISION(int m) {
                    super(m);
                }
                public DOUBLE_PRECISION(int m, int d) {
                    super(m, d);
                }
            }
            public static class REAL extends DOUBLE {
                public REAL() {}
                public REAL(int m) {
                    super(m);
                }
                public REAL(int m, int d) {
                    super(m, d);
                }
            }

            /** 数据列类型：定点（精确数值） */
            public static class DECIMAL extends Numeric {
                public Integer m;
                public Integer d;
                public Boolean unsigned;
                public Boolean zerofill;
                /**
                 * DECIMAL has only the two-argument constructor, so m and d are always set and
                 * every renderer writes both, as in (19,4).
                 */
                public DECIMAL(int m, int d) {
                    this.m = m;
                    this.d = d;
                }
            }
            /**
             * DEC, NUMERIC and FIXED reach the DECIMAL branch through inheritance, so they render
             * as DECIMAL, or as NUMBER in ORASQL.
             */
            public static class DEC extends DECIMAL {
                public DEC(int m, int d) {
                    super(m, d);
                }
            }
            public static class NUMERIC extends DECIMAL {
                public NUMERIC(int m, int d) {
                    super(m, d);
                }
            }
            public static class FIXED extends DECIMAL {
                public FIXED(int m, int d) {
                    super(m, d);
                }
            }

        }

        /** 数据列类型：字符 */
        public static abstract class Text extends DataType {

            /**
             * Only MYSQL reads binary, ascii and unicode, writing each one that is true on its
             * own, so more than one of them can appear.
             */
            public static class CHAR extends Text {
                public Integer m;
                public Boolean binary;
                public Boolean ascii;
                public Boolean unicode;
                public CHAR(int m) {
                    this.m = m;
                }
            }
            public static class VARCHAR extends Text {
                public Integer m;
                public Boolean binary;
                public VARCHAR(int m) {
                    this.m = m;
                }
            }
            /**
             * TEXT is the type convert falls back to when a field name carries no type token.
             */
            public static class TEXT extends Text {
                public Boolean binary;
            }
            public static class TINYTEXT extends Text {
                public Boolean binary;
            }
            public static class MEDIUMTEXT extends Text {
                public Boolean binary;
            }
            public static class LONGTEXT extends Text {
                public Boolean binary;
            }
            /**
             * The BLOB types render only in MYSQL and SQLITE; MSSQL, ORASQL and DB2SQL throw
             * DBException for them.
             */
            public static class BLOB extends Text {}
            public static class TINYBLOB extends Text {}
            public static class MEDIUMBLOB extends Text {}
            public static class LONGBLOB extends Text {}
            /**
             * values is package-private; only MYSQL renders ENUM and SET, and every other renderer
             * throws for them.
             */
            public static class ENUM extends Text {
                ArrayList<String> values;
                public ENUM(ArrayList<String> values) {
                    this.values = values;
                }
            }
            public static class SET extends Text {
                ArrayList<String> values;
                public SET(ArrayList<String> values) {
                    this.values = values;
                }
            }

        }

        /** 数据列类型：日期时间 */
        public static abstract class DateTime extends DataType {

            public static class DATE extends DateTime {}
            public static class DATETIME extends DateTime {}
            public static class TIMESTAMP extends DateTime {}
            public static class TIME extends DateTime {}
            /**
             * LEN4 true writes YEAR(4), false writes YEAR(2), and null writes plain YEAR; only
             * MYSQL handles YEAR, and the other renderers throw for it.
             */
            public static class YEAR extends DateTime {
                public Boolean LEN4;
                public YEAR() {}
                public YEAR(boolean len4) {
                    LEN4 = len4;
                }
            }

        }

        /**
         * The two-argument constructor leaves notnull null, so a column built with it gets no NULL
         * or NOT NULL keyword.
         */
        public DBColumn(String name, DataType type) {
            this.name = name;
            this.type = type;
        }
        public DBColumn(String name, DataType type, Boolean notnull) {
            this.name = name;
            this.type = type;
            this.notnull = notnull;
        }
        public DBColumn(String name, DataType type, Boolean notnull, Object defaultVal) {
            this.name = name;
            this.type = type;
            this.notnull = notnull;
            this.defaultVal = defaultVal;
        }
        public DBColumn(String name, DataType type, Boolean notnull, Object defaultVal, String comment) {
            this.name = name;
            this.type = type;
            this.notnull = notnull;
            this.defaultVal = defaultVal;
            this.comment = comment;
        }

    }

    /***************************************************************************************************************************************

     根据表结构创建SQL语句.

    ***************************************************************************************************************************************/
    /**
     * 获取创建表的SQL语句.
     */
    public static String getCreateTableSql(DBStat stat, DBTable table) throws DBException {
        // stat.getType() supplies the dialect code, which the short overload maps to a renderer.
        return getCreateTableSql(stat.getType(), table);
    }
    /**
     * 获取创建表的SQL语句.
     */
    public static String getCreateTableSql(short type, DBTable table) throws DBException {
        // Codes 1 to 5 select MYSQL, MSSQL, ORASQL, DB2SQL and SQLITE in that order; any other
        // code throws DBException, in this dispatcher and in the other two.
        switch (type) {
            case 1:
                return MYSQL.getCreateTableSql(table);
            case 2:
                return MSSQL.getCreateTableSql(table);
            case 3:
                return ORASQL.getCreateTableSql(table);
            case 4:
                return DB2SQL.getCreateTableSql(table);
            case 5:
                return SQLITE.getCreateTableSql(table);
            default:
                throw new DBException("statement type not supported");
        }
    }

    /**
     * 获取删除表的SQL语句.
     */
    public static String getDropTableSql(DBStat stat, String tableName) throws DBException {
        return getDropTableSql(stat.getType(), tableName);
    }
    /**
     * 获取删除表的SQL语句.
     */
    public static String getDropTableSql(short type, String tableName) throws DBException {
        // This uses the same code mapping as getCreateTableSql; only the MYSQL renderer
        // backtick-quotes the name.
        switch (type) {
            case 1:
                return MYSQL.getDropTableSql(tableName);
            case 2:
                return MSSQL.getDropTableSql(tableName);
            case 3:
                return ORASQL.getDropTableSql(tableName);
            case 4:
                return DB2SQL.getDropTableSql(tableName);
            case 5:
                return SQLITE.getDropTableSql(tableName);
            default:
                throw new DBException("statement type not supported");
        }
    }

    /**
     * 获取添加列的SQL语句.
     */
    public static String getAddColumnSql(DBStat stat, String tableName, DBColumn column) throws DBException {
        return getAddColumnSql(stat.getType(), tableName, column);
    }
    /**
     * 获取添加列的SQL语句.
     */
    public static String getAddColumnSql(short type, String tableName, DBColumn column) throws DBException {
        // This uses the same mapping, and the column clause comes from each renderer's own
        // getColumnStr, so the options it writes match that renderer's CREATE TABLE output.
        switch (type) {
            case 1:
                return MYSQL.getAddColumnSql(tableName, column);
            case 2:
                return MSSQL.getAddColumnSql(tableName, column);
            case 3:
                return ORASQL.getAddColumnSql(tableName, column);
            case 4:
                return DB2SQL.getAddColumnSql(tableName, column);
            case 5:
                return SQLITE.getAddColumnSql(tableName, column);
            default:
                throw new DBException("statement type not supported");
        }
    }

    /**
     * 删除表
     */
    public static boolean doDropTable(DBStat stat, String tableName) throws DBException {
        // 检查表是否存在
        boolean exist = false;
        // The table name goes through DBHelper.formatSqlStr for this stat before the lookup, and
        // any row in the result counts as existence.
        DBResult rs = DBHelper.getTables(stat, DBHelper.formatSqlStr(stat, tableName));
        try {
            if (rs.next()) {
                exist = true;
            }
        } finally {
            // Closing in finally releases the result even when next() throws.
            rs.close();
        }
        // 删除表
        if (exist) {
            // The drop runs only when the lookup found a row, so the return value says whether a
            // drop was issued; no generated DROP statement includes IF EXISTS.
            stat.execute(getDropTableSql(stat, tableName));
        }
        return exist;
    }

    /**
     * 检查表是否存在，不存在时按表结构定义创建
     */
    public static boolean doCheckTable(DBStat stat, DBTable table) throws DBException {
        // 检查表是否存在
        boolean exist = false;
        DBResult rs = DBHelper.getTables(stat, DBHelper.formatSqlStr(stat, table.name));
        try {
            // Existence here means only that the lookup returned at least one row.
            exist = rs.next();
        } finally {
            rs.close();
        }
        // 表不存在，则创建
        if (!exist) {
            // The method returns true when the table already existed, in which case nothing runs,
            // and false when it has just been created; an existing table is never altered to match
            // the definition.
            String createTableSql = getCreateTableSql(stat, table);
            DBHelper.execute(stat, createTableSql);
        }
        return exist;
    }

    /***************************************************************************************************************************************

     数据库表结构转换为SQL语句.

    ***************************************************************************************************************************************/
    public static class MYSQL {

        /**
         * 获取建表语句<br/>
         *
           “create”和“table”之间的选项定义，用于定义此表的特征。<br/>
           表名称<br/>
           在列表“(”和“)”括号中间。结束“)”后还能添加定义<br/>
           各列按“,”分隔。并定义列的类型和其他选项<br/>
         */
        public static String getCreateTableSql(DBTable table) throws DBException {
            // The statement takes the form CREATE [TEMPORARY] TABLE [IF NOT EXISTS]
            // `db`.`name`(defs) options, with identifiers in backticks. A table user with columns
            // id (BIGINT NOT NULL) and name (VARCHAR(200) NULL), key id, InnoDB and utf8 gives
            // CREATE TABLE `user`(`id` BIGINT NOT NULL,`name` VARCHAR(200) NULL,PRIMARY KEY(`id`))
            // ENGINE=InnoDB DEFAULT CHARSET=utf8.
            StringBuilder sb = new StringBuilder();

            // create [temporary] table [if not exist] dbname.tbname(
            String temporary = "";
            // The Boolean wrappers are checked for null before unboxing, which avoids a
            // NullPointerException and adds nothing for an unset flag.
            if (table.temp != null && table.temp) {
                temporary = " TEMPORARY";
            }
            String ifnotexist = "";
            if (table.ifnotexist != null && table.ifnotexist) {
                ifnotexist = " IF NOT EXISTS";
            }
            sb.append("CREATE").append(temporary).append(" TABLE").append(ifnotexist).append(" ");
            if (table.database != null) {
                sb.append("`").append(table.database).append("`.");
            }
            sb.append("`").append(table.name).append("`(");

            // defCnt counts the clauses already written inside the parentheses, so every clause
            // after the first is preceded by a comma, whichever clause kinds are present.
            int defCnt = 0;
            // `coldef`[, `coldef`]
            if (table.columns != null) {
                for (DBColumn column : table.columns) {
                    if (defCnt > 0) sb.append(",");
                    sb.append(getColumnStr(column));
                    defCnt++;
                }
            }
            // [, PRIMARY KEY(`pkcol`[,`pkcol`])]
            if (table.pkColNames != null) {
                // Key columns are quoted one by one and listed in insertion order, and the clause
                // is written whenever the list is non-null.
                if (defCnt > 0) sb.append(",");
                sb.append("PRIMARY KEY(");
                int colCnt = 0;
                for (String pkColName : table.pkColNames) {
                    if (colCnt > 0) sb.append(",");
                    sb.append("`").append(pkColName).append("`");
                    colCnt++;
                }
                sb.append(")");
                defCnt++;
            }
            // [, UNIQUE(`uniquecol`[,`uniquecol`])]
            if (table.uniqueColNames != null) {
                // All unique columns go into one composite UNIQUE constraint, not one constraint
                // per column.
                if (defCnt > 0) sb.append(",");
                sb.append("UNIQUE(");
                int colCnt = 0;
                for (String uniqueColName : table.uniqueColNames) {
                    if (colCnt > 0) sb.append(",");
                    sb.append("`").append(uniqueColName).append("`");
                    colCnt++;
                }
                sb.append(")");
                defCnt++;
            }
            // [, INDEX `indexname` [USING {BTREE | HASH}] (`indexcol`[,`indexcol`]) ]
            if (table.indexs != null) {
                // Each index becomes its own clause, built by getIndexStr, and counts toward
                // defCnt like any other clause.
                for (DBIndex index : table.indexs) {
                    if (defCnt > 0) sb.append(",");
                    sb.append(getIndexStr(index));
                    defCnt++;
                }
            }
            // After the closing parenthesis, table options follow in a fixed order: engine,
            // charset with collation, checksum, auto-increment start, average row length, row
            // format, comment.
            sb.append(")");

            // [ENGINE=engine]
            if (table.type != null) {
                sb.append(" ENGINE=").append(table.type);
            }
            // [[DEFAULT] CHARSET=charset [COLLATE=collate]]
            if (table.charset != null) {
                sb.append(" DEFAULT CHARSET=").append(table.charset);
                // COLLATE is written only together with a charset, so a collation set without a
                // charset is dropped.
                if (table.collation != null) {
                    sb.append(" COLLATE=").append(table.collation);
                }
            }
            // [CHECKSUM=checksum]
            if (table.checksum != null) {
                // The Boolean becomes 1 or 0, so true gives CHECKSUM=1.
                sb.append(" CHECKSUM=").append(table.checksum ? "1" : "0");
            }
            // [AUTO_INCREMENT=auto_increment]
            if (table.autoinc != null) {
                sb.append(" AUTO_INCREMENT=").append(table.autoinc);
            }
            // [AVG_ROW_LENGTH=avg_row_length]
            if (table.avgrowlen != null) {
                sb.append(" AVG_ROW_LENGTH=").append(table.avgrowlen);
            }
            // [ROW_FORMAT=row_format]
            if (table.rowformat != null) {
                sb.append(" ROW_FORMAT=").append(table.rowformat);
            }
            // [COMMENT=comment]
            if (table.comment != null) {
                // The table comment goes through DBMyHelper.formatSqlStr, not straight into the
                // SQL text.
                sb.append(" COMMENT=").append(DBMyHelper.formatSqlStr(table.comment));
            }

            return sb.toString();
        }

        /**
         * 获取删除表语句<br/>
         */
        public static String getDropTableSql(String name) throws DBException {
            StringBuilder sb = new StringBuilder();
            // The name is backtick-quoted and no IF EXISTS is added; doDropTable checks existence
            // before it uses this statement.
            sb.append("DROP TABLE `").append(name).append("`");
            return sb.toString();
        }

        /**
         * 获取增加栏位的语句<br/>
         * ALTER TABLE `<tablename>` ADD COLUMN `<col>` ......<br/>
         */
        public static String getAddColumnSql(String name, DBColumn column) throws DBException {
            StringBuilder sb = new StringBuilder();
            // The column clause is the same one CREATE TABLE uses, so this gives, for example,
            // ALTER TABLE `user` ADD COLUMN `age` INT NULL.
            sb.append("ALTER TABLE ").append("`").append(name).append("`");
            sb.append(" ADD COLUMN ").append(getColumnStr(column));
            return sb.toString();
        }

        /**
         * 获取列定义语句<br/>
         * `coldef`<br/>
         */
        private static String getColumnStr(DBColumn column) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Options follow the type in a fixed order: charset, collation, nullability, default,
            // auto-increment, comment.
            sb.append("`").append(column.name).append("`").append(" ").append(getTypeStr(column.type));
            // [CHARACTER SET charset_name]
            if (column.charset != null) {
                sb.append(" CHARACTER SET ").append(column.charset);
            }
            // [COLLATE collation_name]
            if (column.collate != null) {
                sb.append(" COLLATE ").append(column.collate);
            }
            // [NOT NULL | NULL]
            if (column.notnull != null) {
                sb.append(" ").append(column.notnull ? "NOT NULL" : "NULL");
            }
            // [DEFAULT default_value]
            if (column.defaultVal != null) {
                sb.append(" DEFAULT ");
                // A String default goes through DBMyHelper.formatSqlStr, a DBValPair.SqlString is
                // written as its sql text unchanged, and anything else uses toString, so Boolean
                // true gives DEFAULT true.
                if (column.defaultVal instanceof String) {
                    sb.append(DBMyHelper.formatSqlStr((String) column.defaultVal));
                } else if (column.defaultVal instanceof DBValPair.SqlString) {
                    sb.append(((DBValPair.SqlString) column.defaultVal).sql);
                } else {
                    sb.append(column.defaultVal.toString());
                }
            }
            // [AUTO_INCREMENT]
            if (column.autoinc != null && column.autoinc) {
                sb.append(" AUTO_INCREMENT");
            }
            // [COMMENT 'string']
            if (column.comment != null) {
                sb.append(" COMMENT ").append(DBMyHelper.formatSqlStr(column.comment));
            }
            return sb.toString();
        }

        private static String getIndexStr(DBIndex index) throws DBException {
            StringBuilder sb = new StringBuilder();
            // The clause takes the form INDEX `name` USING type(`a`,`b`), and a null or empty
            // column list leaves out the parentheses entirely.
            sb.append("INDEX `").append(index.name).append("`");
            // [USING {BTREE | HASH | RTREE}] (`indexcol`[,`indexcol`])
            // [USING {BTREE | HASH | RTREE}]
            if (index.type != null) {
                sb.append(" USING ").append(index.type);
            }
            // (`indexcol`[,`indexcol`])
            if (index.colNames != null && !index.colNames.isEmpty()) {
                sb.append("(");
                for (int i = 0; i < index.colNames.size(); i++) {
                    if (i > 0) sb.append(",");
                    sb.append("`").append(index.colNames.get(i)).append("`");
                }
                sb.append(")");
            }
            return sb.toString();
        }

        private static String getTypeStr(DataType type) throws DBException {
            // Dispatch is on the abstract family, and a DataType subclass outside Numeric,
            // DateTime and Text throws DBException.
            if (type instanceof Numeric) {
                return getTypeNumericStr((Numeric) type);
            } else if (type instanceof DateTime) {
                return getTypeDateTimeStr((DateTime) type);
            } else if (type instanceof Text) {
                return getTypeTextStr((Text) type);
            } else {
                throw new DBException("unknow column data type");
            }
        }
        private static String getTypeNumericStr(Numeric type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Subclasses fall into their parent's branch: INTEGER into INT, DOUBLE_PRECISION and
            // REAL into DOUBLE, and DEC, NUMERIC and FIXED into DECIMAL, each written with the
            // parent's keyword.
            if (type instanceof Numeric.BIT) {
                Numeric.BIT t = (Numeric.BIT) type;
                sb.append("BIT");
                // (m)
                if (t.m != null) {
                    sb.append("(").append(t.m).append(")");
                }
            } else if (type instanceof Numeric.TINYINT) {
                Numeric.TINYINT t = (Numeric.TINYINT) type;
                sb.append("TINYINT");
                // (m)
                if (t.m != null) {
                    sb.append("(").append(t.m).append(")");
                }
                // [UNSIGNED]
                if (t.unsigned != null && t.unsigned) {
                    sb.append(" UNSIGNED");
                }
                // [ZEROFILL]
                if (t.zerofill != null && t.zerofill) {
                    sb.append(" ZEROFILL");
                }
            } else if (type instanceof Numeric.SMALLINT) {
                Numeric.SMALLINT t = (Numeric.SMALLINT) type;
                sb.append("SMALLINT");
                // (m)
                if (t.m != null) {
                    sb.append("(").append(t.m).append(")");
                }
                // [UNSIGNED]
                if (t.unsigned != null && t.unsigned) {
                    sb.append(" UNSIGNED");
                }
                // [ZEROFILL]
                if (t.zerofill != null && t.zerofill) {
                    sb.append(" ZEROFILL");
                }
            } else if (type instanceof Numeric.MEDIUMINT) {
                Numeric.MEDIUMINT t = (Numeric.MEDIUMINT) type;
                sb.append("MEDIUMINT");
                // (m)
                if (t.m != null) {
                    sb.append("(").append(t.m).append(")");
                }
                // [UNSIGNED]
                if (t.unsigned != null && t.unsigned) {
                    sb.append(" UNSIGNED");
                }
                // [ZEROFILL]
                if (t.zerofill != null && t.zerofill) {
                    sb.append(" ZEROFILL");
                }
            } else if (type instanceof Numeric.INT) {
                Numeric.INT t = (Numeric.INT) type;
                sb.append("INT");
                // (m)
                if (t.m != null) {
                    sb.append("(").append(t.m).append(")");
                }
                // [UNSIGNED]
                if (t.unsigned != null && t.unsigned) {
                    sb.append(" UNSIGNED");
                }
                // [ZEROFILL]
                if (t.zerofill != null && t.zerofill) {
                    sb.append(" ZEROFILL");
                }
            } else if (type instanceof Numeric.BIGINT) {
                Numeric.BIGINT t = (Numeric.BIGINT) type;
                sb.append("BIGINT");
                // (m)
                if (t.m != null) {
                    sb.append("(").append(t.m).append(")");
                }
                // [UNSIGNED]
                if (t.unsigned != null && t.unsigned) {
                    sb.append(" UNSIGNED");
                }
                // [ZEROFILL]
                if (t.zerofill != null && t.zerofill) {
                    sb.append(" ZEROFILL");
                }
            } else if (type instanceof Numeric.FLOAT) {
                // FLOAT [(m[,d])] [UNSIGNED] [ZEROFILL]
                Numeric.FLOAT t = (Numeric.FLOAT) type;
                sb.append("FLOAT");
                // [(m[,d])]
                if (t.m != null) {
                    // This writes FLOAT(m) or FLOAT(m,d), and a d set without m is not written.
                    sb.append("(").append(t.m);
                    // [,d]
                    if (t.d != null) {
                        sb.append(",").append(t.d);
                    }
                    sb.append(")");
                }
                // [UNSIGNED]
                if (t.unsigned != null && t.unsigned) {
                    sb.append(" UNSIGNED");
                }
                // [ZEROFILL]
                if (t.zerofill != null && t.zerofill) {
                    sb.append(" ZEROFILL");
                }
            } else if (type instanceof Numeric.DOUBLE) {
                // DOUBLE [(m[,d])] [UNSIGNED] [ZEROFILL]
                Numeric.DOUBLE t = (Numeric.DOUBLE) type;
                sb.append("DOUBLE");
                // [(m[,d])]
                if (t.m != null) {
                    sb.append("(").append(t.m);
                    // [,d]
                    if (t.d != null) {
                        sb.append(",").append(t.d);
                    }
                    sb.append(")");
                }
                // [UNSIGNED]
                if (t.unsigned != null && t.unsigned) {
                    sb.append(" UNSIGNED");
                }
                // [ZEROFILL]
                if (t.zerofill != null && t.zerofill) {
                    sb.append(" ZEROFILL");
                }
            } else if (type instanceof Numeric.DECIMAL) {
                // DECIMAL(m,d) [UNSIGNED] [ZEROFILL]
                Numeric.DECIMAL t = (Numeric.DECIMAL) type;
                // m and d come from the required constructor arguments, so a bare DEC token always
                // gives DECIMAL(19,4).
                sb.append("DECIMAL");
                // (m,d)
                sb.append("(").append(t.m).append(",").append(t.d).append(")");
                // [UNSIGNED]
                if (t.unsigned != null && t.unsigned) {
                    sb.append(" UNSIGNED");
                }
                // [ZEROFILL]
                if (t.zerofill != null && t.zerofill) {
                    sb.append(" ZEROFILL");
                }
            } else {
                throw new DBException("unknow numeric column data type");
            }
            return sb.toString();
        }
        private static String getTypeDateTimeStr(DateTime type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Each date/time subclass maps one-to-one to its own keyword, and YEAR alone carries
            // an optional length.
            if (type instanceof DateTime.DATE) {
                sb.append("DATE");
            } else if (type instanceof DateTime.DATETIME) {
                sb.append("DATETIME");
            } else if (type instanceof DateTime.TIMESTAMP) {
                sb.append("TIMESTAMP");
            } else if (type instanceof DateTime.TIME) {
                sb.append("TIME");
            } else if (type instanceof DateTime.YEAR) {
                // YEAR[(2|4)]
                DateTime.YEAR t = (DateTime.YEAR) type;
                // LEN4 picks 4 or 2 digits, so YEAR(true) renders as YEAR(4).
                sb.append("YEAR");
                // [(2|4)]
                if (t.LEN4 != null) {
                    sb.append("(").append(t.LEN4 ? "4" : "2").append(")");
                }
            } else {
                throw new DBException("unknow datetime column data type");
            }
            return sb.toString();
        }
        private static String getTypeTextStr(Text type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // CHAR and VARCHAR always print their length, because their constructors require it;
            // CHAR(36) from a bare C token stays CHAR(36).
            if (type instanceof Text.CHAR) {
                // [NATIONAL] CHAR(M) [CHARACTER SET charset_name] [COLLATE collation_name]
                Text.CHAR t = (Text.CHAR) type;
                sb.append("CHAR");
                // (M)
                sb.append("(").append(t.m).append(")");
                // [BINARY | ASCII | UNICODE]
                if (t.binary != null && t.binary) {
                    sb.append(" BINARY"); // 二进制数据
                }
                if (t.ascii != null && t.ascii) {
                    sb.append(" ASCII");
                }
                if (t.unicode != null && t.unicode) {
                    sb.append(" UNICODE");
                }
            } else if (type instanceof Text.VARCHAR) {
                Text.VARCHAR t = (Text.VARCHAR) type;
                sb.append("VARCHAR");
                // (M)
                sb.append("(").append(t.m).append(")");
                // [BINARY]
                if (t.binary != null && t.binary) {
                    sb.append(" BINARY"); // 二进制数据
                }
            } else if (type instanceof Text.TEXT) {
                Text.TEXT t = (Text.TEXT) type;
                sb.append("TEXT");
                // [BINARY]
                if (t.binary != null && t.binary) {
                    sb.append(" BINARY"); // 二进制数据
                }
            } else if (type instanceof Text.TINYTEXT) {
                Text.TINYTEXT t = (Text.TINYTEXT) type;
                sb.append("TINYTEXT");
                // [BINARY]
                if (t.binary != null && t.binary) {
                    sb.append(" BINARY"); // 二进制数据
                }
            } else if (type instanceof Text.MEDIUMTEXT) {
                Text.MEDIUMTEXT t = (Text.MEDIUMTEXT) type;
                sb.append("MEDIUMTEXT");
                // [BINARY]
                if (t.binary != null && t.binary) {
                    sb.append(" BINARY"); // 二进制数据
                }
            } else if (type instanceof Text.LONGTEXT) {
                Text.LONGTEXT t = (Text.LONGTEXT) type;
                sb.append("LONGTEXT");
                // [BINARY]
                if (t.binary != null && t.binary) {
                    sb.append(" BINARY"); // 二进制数据
                }
            } else if (type instanceof Text.BLOB) {
                // The BLOB types take no length or flags here.
                sb.append("BLOB");
            } else if (type instanceof Text.TINYBLOB) {
                sb.append("TINYBLOB");
            } else if (type instanceof Text.MEDIUMBLOB) {
                sb.append("MEDIUMBLOB");
            } else if (type instanceof Text.LONGBLOB) {
                sb.append("LONGBLOB");
            } else if (type instanceof Text.ENUM) {
                // ENUM(val1, val2, ...) [CHARACTER SET charset_name] [COLLATE collation_name]
                Text.ENUM t = (Text.ENUM) type;
                // Each value goes through formatSqlStr and the values are joined with commas in
                // list order.
                sb.append("ENUM(");
                for (int i = 0; i < t.values.size(); i++) {
                    if (i > 0) sb.append(",");
                    sb.append(DBMyHelper.formatSqlStr(t.values.get(i)));
                }
                sb.append(")");
            } else if (type instanceof Text.SET) {
                // SET(val1, val2, ...) [CHARACTER SET charset_name] [COLLATE collation_name]
                Text.SET t = (Text.SET) type;
                sb.append("SET(");
                for (int i = 0; i < t.values.size(); i++) {
                    if (i > 0) sb.append(",");
                    sb.append(DBMyHelper.formatSqlStr(t.values.get(i)));
                }
                sb.append(")");
            } else {
                throw new DBException("unknow text column data type");
            }
            return sb.toString();
        }

    }

    /**
     * Identifiers are left unquoted, the database is joined to the name with two dots, and a
     * temporary table gets a # prefix; indexes and table options are not written.
     */
    public static class MSSQL {

        public static String getCreateTableSql(DBTable table) throws DBException {
            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE ");
            if (table.database != null) {
                sb.append(table.database).append("..");
            }
            if (table.temp != null && table.temp) {
                sb.append("#");
            }
            // A temporary table user in database sales gives CREATE TABLE sales..#user(...).
            sb.append(table.name).append("(");

            int defCnt = 0;
            if (table.columns != null) {
                for (DBColumn column : table.columns) {
                    if (defCnt > 0) sb.append(",");
                    sb.append(getColumnStr(column));
                    defCnt++;
                }
            }
            // Key and unique columns are written unquoted and in list order, inside the same comma
            // scheme that defCnt drives.
            if (table.pkColNames != null) {
                if (defCnt > 0) sb.append(",");
                sb.append("PRIMARY KEY(");
                int colCnt = 0;
                for (String pkColName : table.pkColNames) {
                    if (colCnt > 0) sb.append(",");
                    sb.append(pkColName);
                    colCnt++;
                }
                sb.append(")");
                defCnt++;
            }
            if (table.uniqueColNames != null) {
                if (defCnt > 0) sb.append(",");
                sb.append("UNIQUE(");
                int colCnt = 0;
                for (String uniqueColName : table.uniqueColNames) {
                    if (colCnt > 0) sb.append(",");
                    sb.append(uniqueColName);
                    colCnt++;
                }
                sb.append(")");
                defCnt++;
            }

            // This closes the definition list; no engine, charset, comment or other table option
            // follows.
            sb.append(")");
            return sb.toString();
        }

        /**
         * 获取删除表语句<br/>
         */
        public static String getDropTableSql(String name) throws DBException {
            StringBuilder sb = new StringBuilder();
            sb.append("DROP TABLE ").append(name);
            return sb.toString();
        }

        /**
         * 获取增加栏位的语句<br/>
         * ALTER TABLE <tablename> ADD <col> ......<br/>
         */
        public static String getAddColumnSql(String name, DBColumn column) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Uses ADD without COLUMN, as in ALTER TABLE user ADD age INT NULL.
            sb.append("ALTER TABLE ").append(name);
            sb.append(" ADD ").append(getColumnStr(column));
            return sb.toString();
        }

        private static String getColumnStr(DBColumn column) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Options follow the type in the order collation, default, IDENTITY, nullability;
            // charset and comment are not written.
            sb.append(column.name).append(" ").append(getTypeStr(column.type));
            if (column.collate != null) {
                sb.append(" COLLATE ").append(column.collate);
            }
            if (column.defaultVal != null) {
                sb.append(" DEFAULT ");
                if (column.defaultVal instanceof String) {
                    sb.append(DBMSHelper.formatSqlStr((String) column.defaultVal));
                } else if (column.defaultVal instanceof DBValPair.SqlString) {
                    sb.append(((DBValPair.SqlString) column.defaultVal).sql);
                } else {
                    sb.append(column.defaultVal.toString());
                }
            }
            if (column.autoinc != null && column.autoinc) {
                // autoinc becomes an identity column seeded at 1 with step 1.
                sb.append(" IDENTITY (1,1)");
            }
            if (column.notnull != null) {
                sb.append(" ").append(column.notnull ? "NOT NULL" : "NULL");
            }
            return sb.toString();
        }

        private static String getTypeStr(DataType type) throws DBException {
            if (type instanceof Numeric) {
                return getTypeNumericStr((Numeric) type);
            } else if (type instanceof DateTime) {
                return getTypeDateTimeStr((DateTime) type);
            } else if (type instanceof Text) {
                return getTypeTextStr((Text) type);
            } else {
                throw new DBException("unknow column data type");
            }
        }
        private static String getTypeNumericStr(Numeric type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Lengths, unsigned and zerofill are dropped; MEDIUMINT widens to INT, DOUBLE and its
            // subclasses become FLOAT(53), and DECIMAL keeps (m,d).
            if (type instanceof Numeric.BIT) {
                sb.append("BIT");
            } else if (type instanceof Numeric.TINYINT) {
                sb.append("TINYINT");
            } else if (type instanceof Numeric.SMALLINT) {
                sb.append("SMALLINT");
            } else if (type instanceof Numeric.MEDIUMINT) {
                sb.append("INT");
            } else if (type instanceof Numeric.INT) {
                sb.append("INT");
            } else if (type instanceof Numeric.BIGINT) {
                sb.append("BIGINT");
            } else if (type instanceof Numeric.FLOAT) {
                sb.append("FLOAT");
            } else if (type instanceof Numeric.DOUBLE) {
                sb.append("FLOAT(53)");
            } else if (type instanceof Numeric.DECIMAL) {
                Numeric.DECIMAL t = (Numeric.DECIMAL) type;
                sb.append("DECIMAL");
                // (m,d)
                sb.append("(").append(t.m).append(",").append(t.d).append(")");
            } else {
                throw new DBException("unknow numeric column data type");
            }
            return sb.toString();
        }

        private static String getTypeDateTimeStr(DateTime type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // All four date/time kinds collapse to DATETIME, and YEAR throws DBException.
            if (type instanceof DateTime.DATE) {
                sb.append("DATETIME");
            } else if (type instanceof DateTime.DATETIME) {
                sb.append("DATETIME");
            } else if (type instanceof DateTime.TIMESTAMP) {
                sb.append("DATETIME");
            } else if (type instanceof DateTime.TIME) {
                sb.append("DATETIME");
            } else {
                throw new DBException("unknow datetime column data type");
            }
            return sb.toString();
        }

        private static String getTypeTextStr(Text type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // CHAR(36) becomes NCHAR(36), VARCHAR(200) becomes NVARCHAR(200), and every TEXT size
            // becomes NTEXT; BLOB, ENUM and SET throw.
            if (type instanceof Text.CHAR) {
                Text.CHAR t = (Text.CHAR) type;
                sb.append("NCHAR"); // 固定长度Unicode字符数据
                // (M)
                sb.append("(").append(t.m).append(")");
            } else if (type instanceof Text.VARCHAR) {
                Text.VARCHAR t = (Text.VARCHAR) type;
                sb.append("NVARCHAR"); // 可变长度Unicode字符数据
                // (M)
                sb.append("(").append(t.m).append(")");
            } else if (type instanceof Text.TEXT) {
                sb.append("NTEXT"); // 可变长度Unicode数据
            } else if (type instanceof Text.TINYTEXT) {
                sb.append("NTEXT"); // 可变长度Unicode数据
            } else if (type instanceof Text.MEDIUMTEXT) {
                sb.append("NTEXT"); // 可变长度Unicode数据
            } else if (type instanceof Text.LONGTEXT) {
                sb.append("NTEXT"); // 可变长度Unicode数据
            } else {
                throw new DBException("unknow text column data type");
            }
            return sb.toString();
        }

    }

    /**
     * This class is private, so it is reached only through the dispatchers with code 3.
     * Identifiers are unquoted and the database is joined with a dot. temp, ifnotexist, indexes,
     * table options, autoinc, charset, collate and comments are not written.
     */
    private static class ORASQL {

        public static String getCreateTableSql(DBTable table) throws DBException {
            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE ");
            if (table.database != null) {
                sb.append(table.database).append(".");
            }
            // A table user in database hr with a BIGINT key id gives CREATE TABLE hr.user(id
            // NUMBER(20) NOT NULL,PRIMARY KEY(id)).
            sb.append(table.name).append("(");

            int defCnt = 0;
            if (table.columns != null) {
                for (DBColumn column : table.columns) {
                    if (defCnt > 0) sb.append(",");
                    sb.append(getColumnStr(column));
                    defCnt++;
                }
            }
            if (table.pkColNames != null) {
                if (defCnt > 0) sb.append(",");
                sb.append("PRIMARY KEY(");
                int colCnt = 0;
                for (String pkColName : table.pkColNames) {
                    if (colCnt > 0) sb.append(",");
                    sb.append(pkColName);
                    colCnt++;
                }
                sb.append(")");
                defCnt++;
            }
            if (table.uniqueColNames != null) {
                if (defCnt > 0) sb.append(",");
                sb.append("UNIQUE(");
                int colCnt = 0;
                for (String uniqueColName : table.uniqueColNames) {
                    if (colCnt > 0) sb.append(",");
                    sb.append(uniqueColName);
                    colCnt++;
                }
                sb.append(")");
                defCnt++;
            }

            sb.append(")");
            return sb.toString();
        }

        /**
         * 获取删除表语句<br/>
         */
        public static String getDropTableSql(String name) throws DBException {
            StringBuilder sb = new StringBuilder();
            sb.append("DROP TABLE ").append(name);
            return sb.toString();
        }

        /**
         * 获取增加栏位的语句<br/>
         * ALTER TABLE <tablename> ADD (<col> ......)<br/>
         */
        public static String getAddColumnSql(String name, DBColumn column) throws DBException {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(name);
            // The column clause is wrapped in parentheses, as in ALTER TABLE user ADD (age
            // NUMBER(10) NULL).
            sb.append(" ADD (").append(getColumnStr(column)).append(")");
            return sb.toString();
        }

        private static String getColumnStr(DBColumn column) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Options follow the type in the order default, nullability.
            sb.append(column.name).append(" ").append(getTypeStr(column.type));
            if (column.defaultVal != null) {
                sb.append(" DEFAULT ");
                if (column.defaultVal instanceof String) {
                    sb.append(DBOraHelper.formatSqlStr((String) column.defaultVal));
                } else if (column.defaultVal instanceof DBValPair.SqlString) {
                    sb.append(((DBValPair.SqlString) column.defaultVal).sql);
                } else {
                    sb.append(column.defaultVal.toString());
                }
            }
            if (column.notnull != null) {
                sb.append(" ").append(column.notnull ? "NOT NULL" : "NULL");
            }
            return sb.toString();
        }

        private static String getTypeStr(DataType type) throws DBException {
            if (type instanceof Numeric) {
                return getTypeNumericStr((Numeric) type);
            } else if (type instanceof DateTime) {
                return getTypeDateTimeStr((DateTime) type);
            } else if (type instanceof Text) {
                return getTypeTextStr((Text) type);
            } else {
                throw new DBException("unknow column data type");
            }
        }
        private static String getTypeNumericStr(Numeric type) throws DBException {
            StringBuilder sb = new StringBuilder();
            if (type instanceof Numeric.BIT) {
                Numeric.BIT t = (Numeric.BIT) type;
                sb.append("RAW");
                // (m)，未指定时同 MySQL 的 BIT 取 1
                sb.append("(").append(t.m == null ? 1 : t.m).append(")");
            } else if (type instanceof Numeric.TINYINT) {
                // The integer kinds map to NUMBER with a fixed digit count per size (3, 5, 7, 10,
                // 20) and ignore m, unsigned and zerofill.
                sb.append("NUMBER(3)");
            } else if (type instanceof Numeric.SMALLINT) {
                sb.append("NUMBER(5)");
            } else if (type instanceof Numeric.MEDIUMINT) {
                sb.append("NUMBER(7)");
            } else if (type instanceof Numeric.INT) {
                sb.append("NUMBER(10)");
            } else if (type instanceof Numeric.BIGINT) {
                sb.append("NUMBER(20)");
            } else if (type instanceof Numeric.FLOAT) {
                sb.append("FLOAT");
            } else if (type instanceof Numeric.DOUBLE) {
                // DOUBLE, DOUBLE_PRECISION and REAL all give BINARY_DOUBLE, while FLOAT is written
                // as plain FLOAT.
                sb.append("BINARY_DOUBLE");
            } else if (type instanceof Numeric.DECIMAL) {
                Numeric.DECIMAL t = (Numeric.DECIMAL) type;
                // DECIMAL(m,d) becomes NUMBER(m,d), so a bare DEC token gives NUMBER(19,4).
                sb.append("NUMBER");
                // (m,d)
                sb.append("(").append(t.m).append(",").append(t.d).append(")");
            } else {
                throw new DBException("unknow numeric column data type");
            }
            return sb.toString();
        }

        private static String getTypeDateTimeStr(DateTime type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // DATE stays DATE, DATETIME, TIMESTAMP and TIME all become TIMESTAMP, and YEAR throws.
            if (type instanceof DateTime.DATE) {
                sb.append("DATE");
            } else if (type instanceof DateTime.DATETIME) {
                sb.append("TIMESTAMP");
            } else if (type instanceof DateTime.TIMESTAMP) {
                sb.append("TIMESTAMP");
            } else if (type instanceof DateTime.TIME) {
                sb.append("TIMESTAMP");
            } else {
                throw new DBException("unknow datetime column data type");
            }
            return sb.toString();
        }

        private static String getTypeTextStr(Text type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // CHAR becomes NCHAR(m), VARCHAR becomes NVARCHAR2(m), and every TEXT size becomes
            // NCLOB; BLOB, ENUM and SET throw.
            if (type instanceof Text.CHAR) {
                Text.CHAR t = (Text.CHAR) type;
                sb.append("NCHAR"); // 固定长度Unicode字符数据
                // (M)
                sb.append("(").append(t.m).append(")");
            } else if (type instanceof Text.VARCHAR) {
                Text.VARCHAR t = (Text.VARCHAR) type;
                sb.append("NVARCHAR2"); // 可变长度Unicode字符数据
                // (M)
                sb.append("(").append(t.m).append(")");
            } else if (type instanceof Text.TEXT) {
                sb.append("NCLOB"); // 保存单字节或多字节字符数据,长度可变
            } else if (type instanceof Text.TINYTEXT) {
                sb.append("NCLOB"); // 保存单字节或多字节字符数据,长度可变
            } else if (type instanceof Text.MEDIUMTEXT) {
                sb.append("NCLOB"); // 保存单字节或多字节字符数据,长度可变
            } else if (type instanceof Text.LONGTEXT) {
                sb.append("NCLOB"); // 保存单字节或多字节字符数据,长度可变
            } else {
                throw new DBException("unknow text column data type");
            }
            return sb.toString();
        }

    }

    /**
     * This class is private and reached through code 4. Unlike the other renderers, it never
     * writes the database field. Identifiers are unquoted, and only the columns, the primary key
     * and the unique constraint are written.
     */
    private static class DB2SQL {

        public static String getCreateTableSql(DBTable table) throws DBException {
            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE ").append(table.name).append("(");

            int defCnt = 0;
            if (table.columns != null) {
                for (DBColumn column : table.columns) {
                    if (defCnt > 0) sb.append(",");
                    sb.append(getColumnStr(column));
                    defCnt++;
                }
            }
            if (table.pkColNames != null) {
                if (defCnt > 0) sb.append(",");
                sb.append("PRIMARY KEY(");
                int pkColCnt = 0;
                for (String pkColName : table.pkColNames) {
                    if (pkColCnt > 0) sb.append(",");
                    sb.append(pkColName);
                    pkColCnt++;
                }
                sb.append(")");
                defCnt++;
            }
            if (table.uniqueColNames != null) {
                if (defCnt > 0) sb.append(",");
                sb.append("UNIQUE(");
                int colCnt = 0;
                for (String uniqueColName : table.uniqueColNames) {
                    if (colCnt > 0) sb.append(",");
                    sb.append(uniqueColName);
                    colCnt++;
                }
                sb.append(")");
                defCnt++;
            }

            sb.append(")");
            return sb.toString();
        }

        /**
         * 获取删除表语句<br/>
         */
        public static String getDropTableSql(String name) throws DBException {
            StringBuilder sb = new StringBuilder();
            sb.append("DROP TABLE ").append(name);
            return sb.toString();
        }

        /**
         * 获取增加栏位的语句<br/>
         * ALTER TABLE <tablename> ADD COLUMN <col> ......<br/>
         */
        public static String getAddColumnSql(String name, DBColumn column) throws DBException {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(name);
            // The column clause follows ADD COLUMN, as in ALTER TABLE user ADD COLUMN age INTEGER
            // NULL.
            sb.append(" ADD COLUMN ").append(getColumnStr(column));
            return sb.toString();
        }

        private static String getColumnStr(DBColumn column) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Options follow the type in the order default, nullability.
            sb.append(column.name).append(" ").append(getTypeStr(column.type));
            if (column.defaultVal != null) {
                sb.append(" DEFAULT ");
                if (column.defaultVal instanceof String) {
                    sb.append(DB2Helper.formatSqlStr((String) column.defaultVal));
                } else if (column.defaultVal instanceof DBValPair.SqlString) {
                    sb.append(((DBValPair.SqlString) column.defaultVal).sql);
                } else {
                    sb.append(column.defaultVal.toString());
                }
            }
            if (column.notnull != null) {
                sb.append(" ").append(column.notnull ? "NOT NULL" : "NULL");
            }
            return sb.toString();
        }

        private static String getTypeStr(DataType type) throws DBException {
            if (type instanceof Numeric) {
                return getTypeNumericStr((Numeric) type);
            } else if (type instanceof DateTime) {
                return getTypeDateTimeStr((DateTime) type);
            } else if (type instanceof Text) {
                return getTypeTextStr((Text) type);
            } else {
                throw new DBException("unknow column data type");
            }
        }
        private static String getTypeNumericStr(Numeric type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // BIT and TINYINT widen to SMALLINT, MEDIUMINT and INT map to INTEGER, FLOAT maps to
            // REAL and DOUBLE to DOUBLE, with every length and flag dropped.
            if (type instanceof Numeric.BIT) {
                sb.append("SMALLINT");
            } else if (type instanceof Numeric.TINYINT) {
                sb.append("SMALLINT");
            } else if (type instanceof Numeric.SMALLINT) {
                sb.append("SMALLINT");
            } else if (type instanceof Numeric.MEDIUMINT) {
                sb.append("INTEGER");
            } else if (type instanceof Numeric.INT) {
                sb.append("INTEGER");
            } else if (type instanceof Numeric.BIGINT) {
                sb.append("BIGINT");
            } else if (type instanceof Numeric.FLOAT) {
                sb.append("REAL");
            } else if (type instanceof Numeric.DOUBLE) {
                sb.append("DOUBLE");
            } else if (type instanceof Numeric.DECIMAL) {
                Numeric.DECIMAL t = (Numeric.DECIMAL) type;
                sb.append("DECIMAL");
                // 定点样式数
                sb.append("(").append(t.m).append(",").append(t.d).append(")");
            } else {
                throw new DBException("unknow numeric column data type");
            }
            return sb.toString();
        }

        private static String getTypeDateTimeStr(DateTime type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // DATETIME and TIMESTAMP map to TIMESTAMP, DATE and TIME keep their own names, and
            // YEAR throws.
            if (type instanceof DateTime.DATE) {
                sb.append("DATE");
            } else if (type instanceof DateTime.DATETIME) {
                sb.append("TIMESTAMP");
            } else if (type instanceof DateTime.TIMESTAMP) {
                sb.append("TIMESTAMP");
            } else if (type instanceof DateTime.TIME) {
                sb.append("TIME");
            } else {
                throw new DBException("unknow datetime column data type");
            }
            return sb.toString();
        }

        private static String getTypeTextStr(Text type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // CHAR becomes CHARACTER(m), VARCHAR stays VARCHAR(m), and every TEXT size becomes
            // CLOB; BLOB, ENUM and SET throw.
            if (type instanceof Text.CHAR) {
                Text.CHAR t = (Text.CHAR) type;
                sb.append("CHARACTER"); // 固定长度字符数据
                // (M)
                sb.append("(").append(t.m).append(")");
            } else if (type instanceof Text.VARCHAR) {
                Text.VARCHAR t = (Text.VARCHAR) type;
                sb.append("VARCHAR"); // 可变长度字符数据
                // (M)
                sb.append("(").append(t.m).append(")");
            } else if (type instanceof Text.TEXT) {
                sb.append("CLOB");
            } else if (type instanceof Text.TINYTEXT) {
                sb.append("CLOB");
            } else if (type instanceof Text.MEDIUMTEXT) {
                sb.append("CLOB");
            } else if (type instanceof Text.LONGTEXT) {
                sb.append("CLOB");
            } else {
                throw new DBException("unknow text column data type");
            }
            return sb.toString();
        }

    }

    /**
     * This class is private and reached through code 5. It writes TEMPORARY and IF NOT EXISTS the
     * way MYSQL does but leaves identifiers unquoted, and it writes neither indexes nor options
     * after the closing parenthesis.
     */
    private static class SQLITE {

        public static String getCreateTableSql(DBTable table) throws DBException {
            StringBuilder sb = new StringBuilder();

            // create [temporary] table [if not exist] dbname.tbname(
            String temporary = "";
            if (table.temp != null && table.temp) {
                temporary = " TEMPORARY";
            }
            String ifnotexist = "";
            if (table.ifnotexist != null && table.ifnotexist) {
                ifnotexist = " IF NOT EXISTS";
            }
            // With both flags set, the output begins CREATE TEMPORARY TABLE IF NOT EXISTS user(.
            sb.append("CREATE").append(temporary).append(" TABLE").append(ifnotexist).append(" ");
            if (table.database != null) {
                sb.append(table.database).append(".");
            }
            sb.append(table.name).append("(");

            int defCnt = 0;
            // coldef[, coldef]
            if (table.columns != null) {
                for (DBColumn column : table.columns) {
                    if (defCnt > 0) sb.append(",");
                    sb.append(getColumnStr(column));
                    defCnt++;
                }
            }
            // [, PRIMARY KEY(pkcol[,pkcol])]
            if (table.pkColNames != null) {
                if (defCnt > 0) sb.append(",");
                sb.append("PRIMARY KEY(");
                int colCnt = 0;
                for (String pkColName : table.pkColNames) {
                    if (colCnt > 0) sb.append(",");
                    sb.append(pkColName);
                    colCnt++;
                }
                sb.append(")");
                defCnt++;
            }
            // [, UNIQUE(uniquecol[,uniquecol])]
            if (table.uniqueColNames != null) {
                if (defCnt > 0) sb.append(",");
                sb.append("UNIQUE(");
                int colCnt = 0;
                for (String uniqueColName : table.uniqueColNames) {
                    if (colCnt > 0) sb.append(",");
                    sb.append(uniqueColName);
                    colCnt++;
                }
                sb.append(")");
                defCnt++;
            }
            sb.append(")");

            return sb.toString();
        }

        /**
         * 获取删除表语句<br/>
         */
        public static String getDropTableSql(String name) throws DBException {
            StringBuilder sb = new StringBuilder();
            sb.append("DROP TABLE ").append(name);
            return sb.toString();
        }

        /**
         * 获取增加栏位的语句<br/>
         * ALTER TABLE <tablename> ADD COLUMN <col> ......<br/>
         */
        public static String getAddColumnSql(String name, DBColumn column) throws DBException {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(name);
            sb.append(" ADD COLUMN ").append(getColumnStr(column));
            return sb.toString();
        }

        private static String getColumnStr(DBColumn column) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Options follow the type in the order collation, default, nullability; charset,
            // autoinc and comment are not written.
            sb.append(column.name).append(" ").append(getTypeStr(column.type));
            // [COLLATE collation_name]
            if (column.collate != null) {
                sb.append(" COLLATE ").append(column.collate);
            }
            // [DEFAULT default_value]
            if (column.defaultVal != null) {
                sb.append(" DEFAULT ");
                if (column.defaultVal instanceof String) {
                    sb.append(DBLiteHelper.formatSqlStr((String) column.defaultVal));
                } else if (column.defaultVal instanceof DBValPair.SqlString) {
                    sb.append(((DBValPair.SqlString) column.defaultVal).sql);
                } else {
                    sb.append(column.defaultVal.toString());
                }
            }
            // [NOT NULL | NULL]
            if (column.notnull != null) {
                sb.append(" ").append(column.notnull ? "NOT NULL" : "NULL");
            }
            return sb.toString();
        }

        private static String getTypeStr(DataType type) throws DBException {
            if (type instanceof Numeric) {
                return getTypeNumericStr((Numeric) type);
            } else if (type instanceof DateTime) {
                return getTypeDateTimeStr((DateTime) type);
            } else if (type instanceof Text) {
                return getTypeTextStr((Text) type);
            } else {
                throw new DBException("unknow column data type");
            }
        }
        private static String getTypeNumericStr(Numeric type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Numeric keywords keep the MYSQL spelling without lengths or flags, and only DECIMAL
            // keeps its (m,d).
            if (type instanceof Numeric.BIT) {
                sb.append("BIT");
            } else if (type instanceof Numeric.TINYINT) {
                sb.append("TINYINT");
            } else if (type instanceof Numeric.SMALLINT) {
                sb.append("SMALLINT");
            } else if (type instanceof Numeric.MEDIUMINT) {
                sb.append("MEDIUMINT");
            } else if (type instanceof Numeric.INT) {
                sb.append("INT");
            } else if (type instanceof Numeric.BIGINT) {
                sb.append("BIGINT");
            } else if (type instanceof Numeric.FLOAT) {
                sb.append("FLOAT");
            } else if (type instanceof Numeric.DOUBLE) {
                sb.append("DOUBLE");
            } else if (type instanceof Numeric.DECIMAL) {
                Numeric.DECIMAL t = (Numeric.DECIMAL) type;
                sb.append("DECIMAL");
                // 定点样式数
                sb.append("(").append(t.m).append(",").append(t.d).append(")");
            } else {
                throw new DBException("unknow numeric column data type");
            }
            return sb.toString();
        }

        private static String getTypeDateTimeStr(DateTime type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // Every date/time kind becomes DATETIME, and YEAR throws.
            if (type instanceof DateTime.DATE) {
                sb.append("DATETIME");
            } else if (type instanceof DateTime.DATETIME) {
                sb.append("DATETIME");
            } else if (type instanceof DateTime.TIMESTAMP) {
                sb.append("DATETIME");
            } else if (type instanceof DateTime.TIME) {
                sb.append("DATETIME");
            } else {
                throw new DBException("unknow datetime column data type");
            }
            return sb.toString();
        }

        private static String getTypeTextStr(Text type) throws DBException {
            StringBuilder sb = new StringBuilder();
            // CHAR becomes CHARACTER(m), VARCHAR stays VARCHAR(m), every TEXT size becomes TEXT
            // and every BLOB size becomes BLOB; ENUM and SET throw.
            if (type instanceof Text.CHAR) {
                Text.CHAR t = (Text.CHAR) type;
                sb.append("CHARACTER");
                // (M)
                sb.append("(").append(t.m).append(")");
            } else if (type instanceof Text.VARCHAR) {
                Text.VARCHAR t = (Text.VARCHAR) type;
                sb.append("VARCHAR");
                // (M)
                sb.append("(").append(t.m).append(")");
            } else if (type instanceof Text.TEXT) {
                sb.append("TEXT");
            } else if (type instanceof Text.TINYTEXT) {
                sb.append("TEXT");
            } else if (type instanceof Text.MEDIUMTEXT) {
                sb.append("TEXT");
            } else if (type instanceof Text.LONGTEXT) {
                sb.append("TEXT");
            } else if (type instanceof Text.BLOB) {
                sb.append("BLOB");
            } else if (type instanceof Text.TINYBLOB) {
                sb.append("BLOB");
            } else if (type instanceof Text.MEDIUMBLOB) {
                sb.append("BLOB");
            } else if (type instanceof Text.LONGBLOB) {
                sb.append("BLOB");
            } else {
                throw new DBException("unknow text column data type");
            }
            return sb.toString();
        }

    }

}
