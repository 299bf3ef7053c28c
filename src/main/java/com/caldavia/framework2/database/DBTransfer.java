/*
 * Copies one table's structure and rows from a source database to a destination database, and
 * reports each stage through an abstract Listener. Both transfer overloads run the same sequence:
 * report START, ask whether to skip the table, create the destination table if it is absent or
 * optionally clear it, count the source rows, then read the rows and insert them. The listener is
 * polled for cancellation after table setup, after counting and after each row. Any exception ends
 * the run with EXCEPTION status and is handed to solveException rather than thrown. The overload
 * that takes pack buffers rows column by column and inserts them in groups.
 */
package com.caldavia.framework2.database;

/**
 * 数据库转储<br>
 * 非特殊情况下，请尽量利用数据库内置的工具来做转储<br>
 */
public class DBTransfer {
	/**
	 * 转移监听<br>
	 * 在执行过程中返回进度状态
	 */
	public abstract static class Listener {
		
		/**
		 * 当前状态值
		 */
		public static final class STATUS {
			/**
			 * 状态值 - 开始
			 */
			public static final int START = 0;
			/**
			 * 状态值 - 建表操作
			 */
			public static final int TABLE = 1;
			/**
			 * 状态值 - 获取记录数
			 */
			public static final int COUNT = 2;
			/**
			 * 状态值 - 转储数据
			 */
			public static final int TRANSFER = 3;
			/**
			 * 状态值 - 完成
			 */
			public static final int DONE = 4;
			/**
			 * 状态值 - 中断
			 */
			public static final int CANCEL = -1;
			/**
			 * 状态值 - 异常
			 */
			public static final int EXCEPTION = -2;
		}

		/**
		 * 获取表是否跳过
		 * 
		 * @param tableName 表名称
		 * @return 表是否跳过
		 */
		public boolean getSkip(final String tableName) {
			// Default never skips. When this returns true, transfer returns right after START, so
			// a skipped table gets no DONE or CANCEL status.
			return false;
		}
		
		/**
		 * 获取是否中断
		 * 
		 * @return 是否中断
		 */
		public boolean getCanceled() {
			// Default never cancels. A true result makes transfer report CANCEL and return, and
			// rows already inserted stay in the destination.
			return false;
		}
		
		/**
		 * 获取是否清空表数据对象
		 * 
		 * @return 是否清空表数据对象
		 */
		public boolean getClear() {
			// Default never clears. It is only consulted when the destination table already
			// exists, so a table that was just created is never cleared.
			return false;
		}
		
		/**
		 * 更新记录总数
		 * 
		 * @param total 待转储的记录总数
		 */
		public abstract void updateTotal(final long total);
		/**
		 * 更新转储进度
		 * 
		 * @param progress 当前已转储的记录数
		 */
		public abstract void updateProgress(final long progress);
		/**
		 * 更新状态
		 * 
		 * @param status 当前状态
		 */
		public abstract void updateStatus(final int status);
		
		/**
		 * 异常处理
		 * 
		 * @param ex 异常对象
		 */
		public void solveException(Exception ex) {}
	}
	
	/**
	 * 转储数据表操作对象及其数据
	 * 
	 * @param listener 执行状态监听器
	 * @param src 源数据库
	 * @param dest 目标数据库
	 * @param table 表操作对象
	 */
	public static void transfer(final Listener listener, final DBStat src, final DBStat dest, final DBCreator.DBTable table) {
		// The whole sequence sits in one try, so failures from DBHelper calls and from listener
		// callbacks both end as EXCEPTION plus solveException.
		try {
			listener.updateStatus(Listener.STATUS.START);
			if (listener.getSkip(table.name)) {
				return;
			}
			
			listener.updateStatus(Listener.STATUS.TABLE);
			// 如果目标数据库不存在，新建该数据表
			if (!exist(dest, table)) {
				// The CREATE statement is built by DBCreator from the table description for the
				// destination connection.
				DBHelper.execute(dest, DBCreator.getCreateTableSql(dest, table));
			} else if (listener.getClear()) /*如果已经存在，根据要求清空*/{
				// Called with a null condition to empty the existing table, as getClear requests.
				DBHelper.delete(dest, table.name, null);
			}
			if (listener.getCanceled()) {
				listener.updateStatus(Listener.STATUS.CANCEL);
				return;
			}

			listener.updateStatus(Listener.STATUS.COUNT);
			// The total is reported before any row is read, so later progress values count up
			// toward it.
			listener.updateTotal(DBHelper.count(src, table.name, null));
			if (listener.getCanceled()) {
				listener.updateStatus(Listener.STATUS.CANCEL);
				return;
			}

			listener.updateStatus(Listener.STATUS.TRANSFER);
			//查询原表数据
			String queryCols[] = new String[table.columns.size()];
			for (int i = 0; i < table.columns.size(); i++) {
				queryCols[i] = table.columns.get(i).name;
			}
			DBResult rs = DBHelper.query(src, table.name, queryCols, null, null, null);
			try {
				long count = 0;
				while (rs.next()) {
					//遍历每一行数据插入到目标表
					DBValPair[] values = new DBValPair[table.columns.size()];
					for (int i = 0; i < table.columns.size(); i++) {
						DBCreator.DBColumn col = table.columns.get(i);
						// DateTime is read as a Timestamp, Text as a String, the six listed
						// integer kinds as long, and any other Numeric as double. The integer test
						// comes before the general Numeric test so that those kinds are read as
						// long and not double.
						if (col.type instanceof DBCreator.DBColumn.DateTime) {
							// 日期类型直接取日期对象
							values[i] = new DBValPair(col.name, rs.getTimestamp(col.name));
						} else if (col.type instanceof DBCreator.DBColumn.Text) {
							values[i] = new DBValPair(col.name, rs.getString(col.name));
						} else if (
								col.type instanceof DBCreator.DBColumn.Numeric.INT ||
								col.type instanceof DBCreator.DBColumn.Numeric.INTEGER ||
								col.type instanceof DBCreator.DBColumn.Numeric.BIGINT ||
								col.type instanceof DBCreator.DBColumn.Numeric.MEDIUMINT ||
								col.type instanceof DBCreator.DBColumn.Numeric.SMALLINT ||
								col.type instanceof DBCreator.DBColumn.Numeric.TINYINT
								) {
							// 不区分各种整数了，都按长整型处理
							values[i] = new DBValPair(col.name, rs.getLong(col.name));
						} else if (col.type instanceof DBCreator.DBColumn.Numeric) {
							values[i] = new DBValPair(col.name, rs.getDouble(col.name));
						}
					}
					DBHelper.insert(dest, table.name, values);
					//如果停止转移，直接返回
					if (listener.getCanceled()) {
						listener.updateStatus(Listener.STATUS.CANCEL);
						return;
					}
					// Progress is raised only after the insert and the cancel check. If a cancel
					// follows the insert of row 5, five rows are written but the last progress
					// reported is 4.
					listener.updateProgress(++count);
				}
			} finally {
				// Runs on every exit from the read loop, including the cancel return and
				// exceptions.
				rs.close();
			}
			
			listener.updateStatus(Listener.STATUS.DONE);
		} catch (Exception ex) {
			// The listener receives the EXCEPTION status before it receives the exception itself.
			listener.updateStatus(Listener.STATUS.EXCEPTION);
			listener.solveException(ex);
		}
	}

	/**
	 * 转储数据表操作对象及其数据<br>
	 * 采用批量插入方式
	 * 
	 * @param listener 执行状态监听器
	 * @param src 源数据库
	 * @param dest 目标数据库
	 * @param table 表操作对象
	 * @param pack 打包记录数
	 */
	public static void transfer(final Listener listener, final DBStat src, final DBStat dest, final DBCreator.DBTable table, final int pack) {
		// A pack of 1, 0 or a negative value falls back to row-by-row insertion.
		if (pack <= 1) {
			transfer(listener, src, dest, table);
			return;
		}
		try {
			listener.updateStatus(Listener.STATUS.START);
			if (listener.getSkip(table.name)) {
				return;
			}
			
			listener.updateStatus(Listener.STATUS.TABLE);
			// 如果目标数据库不存在，新建该数据表
			if (!exist(dest, table)) {
				DBHelper.execute(dest, DBCreator.getCreateTableSql(dest, table));
			} else if (listener.getClear()) /*如果已经存在，根据要求清空*/{
				DBHelper.delete(dest, table.name, null);
			}
			if (listener.getCanceled()) {
				listener.updateStatus(Listener.STATUS.CANCEL);
				return;
			}
			
			listener.updateStatus(Listener.STATUS.COUNT);
			listener.updateTotal(DBHelper.count(src, table.name, null));
			if (listener.getCanceled()) {
				listener.updateStatus(Listener.STATUS.CANCEL);
				return;
			}
			
			listener.updateStatus(Listener.STATUS.TRANSFER);
			//查询原表数据
			String queryCols[] = new String[table.columns.size()];
			for (int i = 0; i < table.columns.size(); i++) {
				queryCols[i] = table.columns.get(i).name;
			}
			DBResult rs = DBHelper.query(src, table.name, queryCols, null, null, null);
			try {
				// One DBMulValPair per column is reused for every batch. Each one gains one value
				// per buffered row, so after three rows column i holds those three rows' values.
				DBMulValPair[] values = new DBMulValPair[table.columns.size()];
				for (int i = 0; i < table.columns.size(); i++) {
					values[i] = new DBMulValPair(table.columns.get(i).name);
				}
				long count = 0;
				long packCount = 0;
				while (rs.next()) {
					//遍历每一行数据插入到目标表
					for (int i = 0; i < table.columns.size(); i++) {
						DBCreator.DBColumn col = table.columns.get(i);
						if (col.type instanceof DBCreator.DBColumn.DateTime) {
							// 日期类型直接取日期对象
							values[i].addVal(rs.getTimestamp(col.name));
						} else if (col.type instanceof DBCreator.DBColumn.Text) {
							values[i].addVal(rs.getString(col.name));
						} else if (
								col.type instanceof DBCreator.DBColumn.Numeric.INT ||
								col.type instanceof DBCreator.DBColumn.Numeric.INTEGER ||
								col.type instanceof DBCreator.DBColumn.Numeric.BIGINT ||
								col.type instanceof DBCreator.DBColumn.Numeric.MEDIUMINT ||
								col.type instanceof DBCreator.DBColumn.Numeric.SMALLINT ||
								col.type instanceof DBCreator.DBColumn.Numeric.TINYINT
								) {
							// 不区分各种整数了，都按长整型处理
							values[i].addVal(rs.getLong(col.name));
						} else if (col.type instanceof DBCreator.DBColumn.Numeric) {
							values[i].addVal(rs.getDouble(col.name));
						} else {
							// Unmatched column types still add a null string, so every column list
							// keeps the same length as packCount.
							values[i].addVal(DBMulValPair.NULL.STRING);
						}
					}
					packCount++;
					//如果停止转移，直接返回
					if (listener.getCanceled()) {
						listener.updateStatus(Listener.STATUS.CANCEL);
						return;
					}
					// For example, with pack 100 and 250 source rows, batches are inserted at 100
					// and 200 and the last 50 go in after the loop. Progress is reported as 100,
					// 200 and 250.
					if (packCount >= pack) {
						DBHelper.insert(dest, table.name, values);
						count += packCount;
						listener.updateProgress(count);
						// 重置缓存
						for (DBMulValPair value : values) {
							// Clearing after each insert keeps the next batch from inserting the
							// previous rows again.
							value.colValues.clear();
						}
						packCount = 0;
					}
				}
				// Flushes the remaining rows when the row count is not a multiple of pack.
				if (packCount > 0) {
					DBHelper.insert(dest, table.name, values);
					count += packCount;
					listener.updateProgress(count);
				}
			} finally {
				rs.close();
			}
			
			listener.updateStatus(Listener.STATUS.DONE);
		} catch (Exception ex) {
			listener.updateStatus(Listener.STATUS.EXCEPTION);
			listener.solveException(ex);
		}
	}
	
	/**
	 * 检测指定数据表在目标数据库中是否已存在
	 * 
	 * @param dest 查询的目标数据库
	 * @param table 指定数据表对象
	 * @return 数据表在目标数据库中是否已存在
	 * @throws DBException 数据库操作异常
	 */
	private static boolean exist(final DBStat dest, final DBCreator.DBTable table) throws DBException {
		// The table name is formatted for the destination with formatSqlStr before the lookup. The
		// table counts as existing if the lookup returns at least one row.
		DBResult rs = DBHelper.getTables(dest, DBHelper.formatSqlStr(dest, table.name));
		try {
			return rs.next();
		} finally {
			rs.close();
		}
	}
}
