// Stand-in for Minecraft's MethodsReturnNonnullByDefault nullness annotation.
package net.minecraft;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike Minecraft's, it carries no JSR-305 non-null default, so checkers infer nothing from it.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.PACKAGE})
public @interface MethodsReturnNonnullByDefault {
}
