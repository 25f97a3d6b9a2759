package com.velsato.tools.common.obj;

/**
 * @description: 对象工具类
 */
public class ObjectUtil {

    /**
     * 调用对象自身公开的clone()方法复制对象
     *
     * @param obj 待复制对象
     * @return 复制出的对象，obj为null时返回null
     * @throws Exception 对象没有公开的clone()方法时抛出
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T obj) throws Exception {
        if (null == obj) {
            return null;
        }
        // getMethod finds only a public clone(). Object's own clone is protected, so the class
        // must override it publicly or NoSuchMethodException is thrown.
        return (T) obj.getClass().getMethod("clone").invoke(obj);
    }
}
