/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.lanletor.tracker;

public final class SecurityGuardApplication_ComponentTreeDeps {
}
