/*
 * Converts JDBC ResultSet rows into beans, Integers, Strings or maps of column name to string
 * value, through one shared instance. Bean conversion looks up a BeanManager cached per class
 * name, then builds a MappingManager from the result's metadata, which creates each instance and
 * fills it through matching setters. Every public method moves the cursor with rs.next():
 * single-value methods read only the next row and leave later rows for the caller, while list and
 * array methods drain the cursor.
 */
package com.draledex.commonlib.database.ydb.yrsutil;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * YRS Object Mapping Library 핵심 Class
 * 
 */
public class ResultSetHandler {

    /**
     * Created when the class loads; the constructor is private, so getInstance always returns this
     * one object.
     */
    private static ResultSetHandler handler = new ResultSetHandler();
    /**
     * Keyed by the bean class's fully qualified name, so the setter scan in BeanManager runs once
     * per class and is reused on later calls.
     */
    private Hashtable m_mapBeanManager = new Hashtable();

    private ResultSetHandler() {
    }

    /**
     * JDBC column indexes are 1-based, hence i + 1: with 3 columns, indexes 1..3 land at array
     * slots 0..2.
     */
    private String[] getColumnNames(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        String[] arrColumnName = new String[rsmd.getColumnCount()];
        for (int i = 0; i < arrColumnName.length; i++) {
            arrColumnName[i] = rsmd.getColumnName(i + 1);
        }
        return arrColumnName;
    }

    public static ResultSetHandler getInstance() {
        return handler;
    }

    private Map getStringMapRowFromRS(ResultSet rs, String[] aColNames) throws SQLException {
        Map map = new HashMap();

        for (int i = 0; i < aColNames.length; i++) {
            // Values are read by column name, so two columns with the same name give a single map
            // entry.
            map.put(aColNames[i], rs.getString(aColNames[i]));
        }

        return map;
    }

    private BeanManager lookupBean(Class clsBean) {
        BeanManager beanManager = (BeanManager) m_mapBeanManager.get(clsBean.getName());

        // On a miss the new manager is stored under getName(), which equals the lookup key
        // clsBean.getName().
        if (beanManager == null) {
            beanManager = new BeanManager(clsBean);
            m_mapBeanManager.put(beanManager.getName(), beanManager);
        }

        return beanManager;
    }

    /**
     * rs Bean 매핑
     * @param rs
     * @param clsBean 매핑할 타겟 Bean의 Class
     * @return 매핑된 Bean 객체
     * @throws NotSupportedMemberTypeException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws SQLException
     */
    public Object rsToBean(ResultSet rs, Class clsBean) throws NotSupportedMemberTypeException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException, SQLException {
        // Consumes exactly one row; an empty result gives null.
        if (rs.next() == false) {
            return null;
        }

        // Built only after a row exists. A setter whose parameter type has no getter mapping
        // throws NotSupportedMemberTypeException before any instance is created, and columns with
        // no matching setter are skipped.
        MappingManager mmm = new MappingManager(this.lookupBean(clsBean), rs.getMetaData());

        Object instance = mmm.newBeanInstance();
        mmm.mapping(instance, rs);

        return instance;
    }

    public List rsToBeanList(ResultSet rs, Class clsBean) throws NotSupportedMemberTypeException,
            IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException,
            SQLException {
        List result = new ArrayList();

        // Built once and reused for every row; an empty result gives an empty list, not null.
        MappingManager mmm = new MappingManager(this.lookupBean(clsBean), rs.getMetaData());

        while (rs.next()) {
            Object instance = mmm.newBeanInstance();
            mmm.mapping(instance, rs);
            result.add(instance);
        }

        return result;
    }

    /**
     * Integer 값 1개 return 메소드
     * @param rs
     * @return
     * @throws SQLException
     */
    public Integer rsToInteger(ResultSet rs) throws SQLException {
        if (rs.next() == false) {
            return null;
        }

        // Reads the first column by index; per JDBC getInt, SQL NULL comes back as 0, so a null
        // return means only that no row was left.
        return new Integer(rs.getInt(1));
    }

    /**
     * Integer 배열 return 메소드
     * @param rs
     * @return
     * @throws SQLException
     */
    public Integer[] rsToIntegerArray(ResultSet rs) throws SQLException {
        List result = new ArrayList();

        while (true) {
            // Each call advances one row, so the loop ends when the cursor is exhausted.
            Integer value = this.rsToInteger(rs);

            if (value == null) {
                break;
            }

            result.add(value);
        }

        // An empty result gives null rather than an empty array, unlike rsToBeanList and
        // rsToStringMapList.
        if (result.size() < 1) {
            return null;
        }

        return (Integer[]) result.toArray(new Integer[0]);
    }

    /**
     * String 값 1개 return 메소드
     * @param rs
     * @return
     * @throws SQLException
     */
    public String rsToString(ResultSet rs) throws SQLException {
        if (rs.next() == false) {
            return null;
        }

        return rs.getString(1);
    }

    /**
     * String 배열 return 메소드
     * @param rs
     * @return
     * @throws SQLException
     */
    public String[] rsToStringArray(ResultSet rs) throws SQLException {
        List result = new ArrayList();

        while (rs.next()) {
            result.add(rs.getString(1));
        }

        if (result.size() < 1) {
            return null;
        }

        return (String[]) result.toArray(new String[0]);
    }

    public Map rsToStringMap(ResultSet rs) throws SQLException {
        if (rs.next() == false) {
            return null;
        }

        String[] aColName = this.getColumnNames(rs);

        return this.getStringMapRowFromRS(rs, aColName);
    }

    public List rsToStringMapList(ResultSet rs) throws SQLException {
        // Names are read once before the loop; an empty result gives an empty list.
        String[] aColName = this.getColumnNames(rs);
        List result = new ArrayList();

        while (rs.next()) {
            result.add(this.getStringMapRowFromRS(rs, aColName));
        }

        return result;
    }
}
