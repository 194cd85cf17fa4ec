/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dalvanix.primitive_stations.mixin.compat;

class ITinkerDeconstructCyclerStub {
}
