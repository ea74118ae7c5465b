/*
 * Resets ShadowCwCamera during Robolectric's reset pass and supplies no packages or shadow
 * mappings.
 */
package stubs;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Part of the camera stand-in: lets Robolectric call ShadowCwCamera's @Resetter after each test.
 * The shadow itself is registered in robolectric.properties.
 */
public class StubsShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowCwCamera.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
