// Part of the replacement backend for the wallet app (stubs/server).
package com.eltelor.stubserver;

/**
 * One handler class per backend area, in package com.eltelor.stubserver.areas, with a public
 * no-argument constructor. StubServer finds every such class on the class path and calls register.
 */
public interface Area {
    void register(Routes r);
}
