/*
 * Single-method contract turning a ClassId into a DeviceSearchCallback, with resolution left to
 * implementations.
 */
package deserialization;

import names.ClassId;

public interface ScopeProvider {
    DeviceSearchCallback createScope(final ClassId classId);
}
