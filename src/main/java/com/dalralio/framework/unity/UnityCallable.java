/*
 * Marker annotation for methods only, tagging the entry points in KS.
 */
package com.dalralio.framework.unity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
public @interface UnityCallable {
}
