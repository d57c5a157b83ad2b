package com.telderex.sgztcm.qigong.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Maps entity objects to table rows by reflection, with getters and setters named after the
 * columns.
 */
public abstract class BaseSQLiteHelper extends SQLiteOpenHelper {
	
	// 日志
	private static final String TAG = BaseSQLiteHelper.class.getSimpleName();
	// 数据表字段名key
	public static final String TB_FIELD_ID = "id";

	public BaseSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * 构造函数
	 * @param context 应用程序上下文
	 * @param path 数据库本地路径
	 * @param name 数据库，如果数据库不存在，会自动创建
	 * @param factory 
	 * @param version 版本号，如果新版本号比旧版本号大，才会执行onUgrade函数
	 */
	public BaseSQLiteHelper(Context context, String path, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * 执行DDL语句
	 * @param db 数据库
	 * @param ddlList DDL语句列表
	 */
	protected void executeDdl(SQLiteDatabase db, List<String> ddlList) {
		// DDL不为空时
		if (ddlList != null) {
			// Declared outside the try so the catch can log the statement that failed.
			String ddl = null;
			// Statements run in list order. The first failing one stops the rest, and the
			// exception is logged and not rethrown.
			try {
				// 遍历DDL文件
				for (Iterator<String> iterator = ddlList.iterator(); iterator.hasNext();) {
					// 取得当前DDL文
					ddl = iterator.next();
					// DDL
					db.execSQL(ddl);
				}
			} catch (SQLException e) {
				Log.e(TAG,"DDL SQL is error: " + ddl);
			}
		} else {
			Log.e(TAG,"DDL SQL is null!");
		}
	}
	
	/**
	 * 新增
	 * 
	 * @param tableName 表名称
	 * @param tableBean 实体对象
	 * @return 执行是否成功的状态
	 */
	public long insert(String tableName, Object tableBean) {
		// 实例化 ContentValues
		ContentValues cv = new ContentValues();
		// 取得数据字段
		Field[] fields = tableBean.getClass().getFields();
		// 遍历字段
		for (int i = 0; i < fields.length; i++) {
			// 取得数据字段
			Field field = fields[i];
			// Every public field of the bean, static ones included, must hold a String naming a
			// column. Its value, not the field name, becomes the key.
			createContentValuesByFields(tableBean, field, cv);
		}
		// 可写的DB
		SQLiteDatabase db = getWritableDatabase();
		// 入库
		long saveId = db.insert(tableName, null, cv);
		// 失败检测
		if(-1 == saveId) {
			// SQLiteDatabase.insert returns -1 on failure; that value is passed back to the caller
			// unchanged.
			Log.e(TAG,"insert SQL is error: tableName" + tableName + "\nparams" + cv.toString());
		}
		// 关闭数据库
		closeDB(db);
		// 执行结果状
		return saveId;
	}
	
	/**
	 * 更新
	 * 
	 * @param tableName 表名称
	 * @param tableBean 实体对象
	 * @param whereClause 条件
	 * @param whereArgs 条件
	 * @return 执行是否成功的状态
	 */
	public int update(String tableName, Object tableBean, String whereClause, String[] whereArgs) {
		// 实例化 ContentValues
		ContentValues cv = new ContentValues();
		// 取得数据字段
		Field[] fields = tableBean.getClass().getFields();
		// 遍历字段
		for (int i = 0; i < fields.length; i++) {
			// 取得数据字段
			Field field = fields[i];
			createContentValuesByFields(tableBean, field, cv);
		}
		// 可写的DB
		SQLiteDatabase db = getWritableDatabase();
		// 更新
		int resultInt = db.update(tableName, cv ,whereClause ,whereArgs);
		// 关闭数据库
		closeDB(db);
		// 执行结果状
		return resultInt;
	}
	
	/**
	 * 查询
	 * <p>
	 * 只能使用查询语句（select）
	 * @param sql
	 * @param selectionArgs
	 * @param className
	 * @return
	 */
	public List<?> rawQuery(String sql, String[] selectionArgs, String className) {
		// 只读的DB
		SQLiteDatabase db = getReadableDatabase();
		// 创建cursor对象，用于取得查询结果
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// 创建结果
		List<?> resultList = cursor2List(cursor, className);
		// 关闭游标
		closeCursor(cursor);
		// 关闭数据库
		closeDB(db);
		// 返回结果
		return resultList;
	}
	
	/**
	 * 删除
	 * 
	 * @param tableName 表名称
	 * @param whereClause 条件
	 * @param whereArgs 条件
	 * @return 执行是否成功的状态
	 */
	public int delete(String tableName, String whereClause, String[] whereArgs) {
		// 可写的DB
		SQLiteDatabase db = getWritableDatabase();
		// 删除
		int rs = db.delete(tableName, whereClause, whereArgs);
		// 关闭数据库
		closeDB(db);
		// 执行结果状
		return rs;
	}
	/**
	 * 在实现类中使用 添加数据表中与实体类中字段对应的内容
	 * 
	 * @param bean 实体类
	 * @param field 数据表字段
	 * @param cv 数据表内容
	 */
	private void createContentValuesByFields(Object bean, Field field, ContentValues cv) {
		// Declared outside the try so the catch blocks can log which key and value failed.
		String key = null;
		Object keyValue = null;
		try {
			//字段的key
			key = (String) field.get(bean);
			//getter方法名称
			String methodName = "get" + key.substring(0, 1).toUpperCase() + key.substring(1);
			//得到方法
			Method method = bean.getClass().getMethod(methodName);
			//取得key对应的值
			keyValue = method.invoke(bean);
			//取得对象类型
			Class<?> clazz = method.getReturnType();
			//判断null和对象属性
			if(null == clazz || null == keyValue) {
				//插入null值
				cv.putNull(key);
			} else {
				//分别处理各种对象
				if(boolean.class == clazz || Boolean.class == clazz) {
					cv.put(key, (Boolean) keyValue);
				} else if(byte.class == clazz || Byte.class == clazz) {
					cv.put(key, (Byte) keyValue);
				} else if(byte[].class == clazz) {
					cv.put(key, (byte[]) keyValue);
				} else if(double.class == clazz || Double.class == clazz) {
					cv.put(key, (Double) keyValue);
				} else if(float.class == clazz || Float.class == clazz) {
					cv.put(key, (Float) keyValue);
				} else if(int.class == clazz || Integer.class == clazz) {
					cv.put(key, (Integer) keyValue);
				} else if(long.class == clazz || Long.class == clazz) {
					cv.put(key, (Long) keyValue);
				} else if(short.class == clazz || Short.class == clazz) {
					cv.put(key, (Short) keyValue);
				} else {
					// Any return type not matched above must be String, or the cast throws
					// ClassCastException, which is not caught here.
					cv.put(key, (String) keyValue);
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e(TAG,bean.getClass().getName() + "【IllegalAccessException】【" + key + "】的值是:" + keyValue);
		} catch (InvocationTargetException e) {
			Log.e(TAG,bean.getClass().getName() + "【InvocationTargetException】【" + key + "】的值是:" + keyValue);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e(TAG,bean.getClass().getName() + "【NoSuchMethodException】【" + key + "】的值是:" + keyValue);
			e.printStackTrace();
		}
	}
	
	/**
	 * 把 cursor 查出的结果集 转换成List
	 * 
	 * @param cursor 数据表游标
	 * @param className O-R 使用的实体类名称
	 * @return 数据表数据List
	 */
	protected List<?> cursor2List(Cursor cursor, String className) {
		//返回的列表内容
		List<Object> rs = new ArrayList<Object>();
		//把光标移动到第一条记录
		cursor.moveToFirst();
		//遍历全部记录
		while (!cursor.isAfterLast()) {
			// One object is built per row. Columns with no matching field or setter are logged and
			// skipped.
			rs.add(cursor2Obj(cursor, className));
			cursor.moveToNext();
		}
		// An empty cursor gives an empty list, because isAfterLast is already true after
		// moveToFirst.
		return rs;
	}

	/**
	 * 数据表的当前游标从table模板生成对象
	 * 
	 * @param cursor
	 * @param className
	 *            实体类的名称（包含路径）
	 * @return
	 */
	protected Object cursor2Obj(Cursor cursor, String className) {
		//实例化一个对象
		Object obj = getInstance(className);
		//取得数据表的列
		int columnCount = cursor.getColumnCount();
		//遍历取得属性值
		for(int i = 0; i < columnCount; i++) {
			//取得并设置属性值
			setAttributeValue(obj, i, cursor);
		}
		return obj;
	}

	/**
	 * 设置属性的值
	 * 
	 * @param obj 实体类的实例
	 * @param columnIndex 数据库字段
	 * @param cursor 数据库游标
	 */
	public static void setAttributeValue(Object obj, int columnIndex, Cursor cursor) {
		//取得字段名称
		String fieldName = cursor.getColumnName(columnIndex);
		// The column name must equal a declared field name, with a public setter taking the
		// field's exact type. For example, column "age" with an int field calls setAge(int). A
		// null column value is passed as null, which fails for primitive setters and is caught
		// below. For boolean fields only the text "1" becomes true.
		try {
			//根据字段名称取得字段
			Field field = obj.getClass().getDeclaredField(fieldName);
			//与字段名称对应的setter方法
			String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
			//取得字段类型
			Class<?> clazz = field.getType();
			//与字段名称和类型对应的method
			Method method = obj.getClass().getMethod(methodName, clazz);
			// 字段的值
			String strColumnValue = cursor.getString(columnIndex);
			// 判断值是否为null
			if(null == strColumnValue) {
				// 使用字段的值执行方法
				method.invoke(obj, strColumnValue);
			} else {
				// 分别处理各种对象
				if(boolean.class == clazz
				|| Boolean.class == clazz) {
					// 考虑1为true才会进入
					if("1".equals(strColumnValue)) {
						// 使用字段的值执行方法
						method.invoke(obj, Boolean.TRUE);
					} else {
						// 使用字段的值执行方法
						method.invoke(obj, Boolean.FALSE);
					}
				} else if(byte.class == clazz
					|| Byte.class == clazz) {
					method.invoke(obj, Byte.parseByte(strColumnValue));
				} else if(byte[].class == clazz) {
					// Blobs are read directly, not through the string value.
					method.invoke(obj, cursor.getBlob(columnIndex));
				} else if(double.class == clazz
							|| Double.class == clazz) {
					method.invoke(obj, cursor.getDouble(columnIndex));
				} else if(float.class == clazz
						|| Float.class == clazz) {
					method.invoke(obj, cursor.getFloat(columnIndex));
				} else if(int.class == clazz
						|| Integer.class == clazz) {
					method.invoke(obj, cursor.getInt(columnIndex));
				} else if(long.class == clazz
						|| Long.class == clazz) {
					method.invoke(obj, cursor.getLong(columnIndex));
				} else if(short.class == clazz
						|| Short.class == clazz) {
					method.invoke(obj, cursor.getShort(columnIndex));
				} else {
					method.invoke(obj, strColumnValue);
				}
			}
		} catch (IllegalAccessException e) {
			// Each failure is only logged. The field keeps its current value and the other columns
			// are still set.
			Log.e(TAG,fieldName + "【IllegalAccessException】设置出错！");
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			Log.e(TAG,fieldName + "【NoSuchFieldException】设置出错！");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e(TAG,fieldName + "【NoSuchMethodException】设置出错！");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.e(TAG,fieldName + "【IllegalArgumentException】设置出错！");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e(TAG,fieldName + "【InvocationTargetException】设置出错！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭游标
	 * @param cursor
	 */
	public void closeCursor(Cursor cursor) {
		// 游标
		if (cursor != null) {
			cursor.close();
			Log.d(TAG,"close cursor.");
		}
	}
	
	/**
	 * 关闭数据库
	 * @param db
	 */
	public void closeDB(SQLiteDatabase db) {
		// 数据库
		if (db != null) {
			// The database is closed after every operation, so the next call reopens it.
			db.close();
			Log.d(TAG,"close db.");
		}
	}
	
	/**
	 * 创建当前class的实例
	 * @param className 类名称（包含路径）
	 * @return 当前class实例
	 */
	public static Object getInstance(String className) {
		Object o = null;
		try {
			// A null name gives null. Any failure, such as an unknown class or no public
			// no-argument constructor, is swallowed and also gives null.
			o = className == null?null:Class.forName(className).newInstance();
		} catch (Exception e) {		
		}
		return o;
	}
}
