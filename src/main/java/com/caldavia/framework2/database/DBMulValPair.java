/*
 * Holds one column name and an ordered list of values for DBMSHelper's multi-row insert, where
 * list position i is the column's value in row i. Each addVal wraps its argument in a ColValue and
 * returns this, so calls can be chained. Every overload stores into the same untyped field, and
 * the SQL rendering is chosen later from the value's runtime type.
 */
package com.caldavia.framework2.database;

import java.util.ArrayList;

public class DBMulValPair {

	public static abstract class NULL extends DBValPair.NULL {
	}

	/**
	 * Every constructor stores its argument as is. The typed overloads only decide which one a
	 * call site binds to; colObj's runtime type then drives rendering in DBMSHelper.getValString.
	 */
	protected static class ColValue {
		protected Object colObj;

		public ColValue(Object value) {
			colObj = value;
		}

		public ColValue(String value) {
			colObj = value;
		}

		public ColValue(Boolean value) {
			colObj = value;
		}

		public ColValue(Byte value) {
			colObj = value;
		}

		public ColValue(Character value) {
			colObj = value;
		}

		public ColValue(Short value) {
			colObj = value;
		}

		public ColValue(Integer value) {
			colObj = value;
		}

		public ColValue(Long value) {
			colObj = value;
		}

		public ColValue(Float value) {
			colObj = value;
		}

		public ColValue(Double value) {
			colObj = value;
		}

		public ColValue(java.sql.Date value) {
			colObj = value;
		}

		public ColValue(java.sql.Time value) {
			colObj = value;
		}

		public ColValue(java.sql.Timestamp value) {
			colObj = value;
		}

		public ColValue(java.util.Date value) {
			colObj = value;
		}

		public ColValue(DBValPair.SqlString value) {
			colObj = value;
		}

		public ColValue(DBValPair.SqlTimestamp value) {
			colObj = value;
		}

	}

	public String colName;
	/**
	 * DBMSHelper reads this list's size and the entry at each row index. A list shorter than the
	 * longest column repeats its first entry, and an empty one yields NULL.
	 */
	public ArrayList<ColValue> colValues;

	public DBMulValPair(String name) {
		colName = name;
		colValues = new ArrayList<ColValue>();
	}

	/**
	 * A bare null literal matches several of these reference-typed overloads and does not compile,
	 * so cast it, for example (String) null. The stored null is later rendered as NULL.
	 */
	public DBMulValPair addVal(Object value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(String value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(Boolean value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(Byte value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(Character value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(Short value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(Integer value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(Long value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(Float value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(Double value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(java.sql.Date value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(java.sql.Time value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(java.sql.Timestamp value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(java.util.Date value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(DBValPair.SqlString value) {
		colValues.add(new ColValue(value));
		return this;
	}

	public DBMulValPair addVal(DBValPair.SqlTimestamp value) {
		colValues.add(new ColValue(value));
		return this;
	}

}
