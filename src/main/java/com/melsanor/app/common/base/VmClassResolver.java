/*
 * Finds at runtime which ViewModel class a BaseVmActivity or BaseVmFragment subclass declared as
 * its type argument, so the bases can ask ViewModelProvider for it. resolve walks up the
 * superclass chain from the concrete class and reads each generic superclass's first type argument
 * through toClass. It stops at the first argument that is a BaseViewModel, or once the class
 * extending the given base has been examined.
 */
package com.melsanor.app.common.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * 从子类的泛型父类中取出 ViewModel 的 Class（BaseVmActivity / BaseVmFragment 共用）。
 */
final class VmClassResolver {

    private VmClassResolver() {
    }

    /**
     * 沿 getGenericSuperclass 向上找到 base 的直接子类声明的类型实参；
     * 实参仍是类型变量时（中间泛型基类），按其上界取类，都取不到时用 BaseViewModel。
     */
    @SuppressWarnings("unchecked")
    static <VM extends BaseViewModel> Class<VM> resolve(Class<?> start, Class<?> base) {
        Class<?> cls = start;
        Type vmType = null;
        while (cls != null && cls != Object.class) {
            Type superType = cls.getGenericSuperclass();
            Class<?> superClass = cls.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                if (args.length > 0) {
                    Class<?> found = toClass(args[0]);
                    // Only the first argument is checked. Example: MyFragment extends
                    // BaseLazyFragment<MyVm> yields MyVm at the first step.
                    if (found != null && BaseViewModel.class.isAssignableFrom(found)) {
                        vmType = found;
                        break;
                    }
                }
            }
            // Classes above base are never read.
            if (superClass == base) {
                break;
            }
            cls = superClass;
        }
        if (vmType instanceof Class) {
            return (Class<VM>) vmType;
        }
        // Fallback when nothing matched, for example a raw subclass; the plain BaseViewModel is
        // then created.
        return (Class<VM>) BaseViewModel.class;
    }

    private static Class<?> toClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            return raw instanceof Class ? (Class<?>) raw : null;
        }
        // Example: for Mid<V extends HomeVm> extends BaseVmFragment<V> with a raw subclass of Mid,
        // V's bound gives HomeVm.
        if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return bounds.length > 0 ? toClass(bounds[0]) : null;
        }
        return null;
    }
}
