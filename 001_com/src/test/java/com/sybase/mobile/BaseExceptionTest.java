/*
 * Checks where ApplicationRuntimeException texts come from. With no ExceptionMessageService
 * registered, the exception's own pattern is used, filled with its arguments. With one registered,
 * the service's text for the code wins; a locale with no text of its own falls back to the
 * service's plain text, and codes the service answers null for fall back to the exception's
 * pattern. The service sits in the process-wide ServiceRegistry, so finally removes it for other
 * tests.
 */
package com.sybase.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sybase.mobile.framework.ExceptionMessageService;
import com.sybase.mobile.framework.ServiceRegistry;

import org.junit.Test;

public class BaseExceptionTest {

    @Test
    public void errorTextsComeFromTheRegisteredServiceElseFromTheException() {
        ApplicationRuntimeException settings = new ApplicationRuntimeException(14827, "Application settings are not available");
        // {0} is filled from the argument array when the text is read.
        ApplicationRuntimeException typed = new ApplicationRuntimeException(14834, "The property {0} isn't String type.", new Object[] { "Custom1" });
        assertEquals("Application settings are not available", settings.getMessage());
        // no text anywhere: the arguments have nothing to fill
        ApplicationRuntimeException untexted = new ApplicationRuntimeException(14834, null, new Object[] { "Custom1" });
        assertNull(untexted.getMessage());
        assertNull(untexted.getLocalizedMessage("fr"));

        ServiceRegistry.getInstance().registerService(ExceptionMessageService.class, new ExceptionMessageService() {
            public String getMessage(int key) {
                return key == 14827 ? "Keine Einstellungen" : null;
            }

            public String getMessage(int key, String localeName) {
                return key == 14827 && localeName.equals("fr") ? "Pas de paramètres" : null;
            }
        });
        try {
            assertEquals("Keine Einstellungen", settings.getMessage());
            assertEquals("Pas de paramètres", settings.getLocalizedMessage("fr"));
            // The service has no it text for the code, so its plain getMessage answer is used.
            assertEquals("Keine Einstellungen", settings.getLocalizedMessage("it"));
            // no text for the code: the exception's own, with its arguments
            assertEquals("The property Custom1 isn't String type.", typed.getMessage());
            assertEquals("The property Custom1 isn't String type.", typed.getLocalizedMessage("fr"));
        } finally {
            ServiceRegistry.getInstance().unregisterService(ExceptionMessageService.class);
        }
    }
}
