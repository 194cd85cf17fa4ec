/**
 * Treats parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.dalvanix.primitive_stations.block;

import javax.annotation.ParametersAreNonnullByDefault;
