package crystal.mobile.wallet.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stored password and the session handed to sibling apps come back unchanged, and text that
 * Encrypt did not make is refused: WalletHRServiceClient.setBaseUrl keeps a plain URL only
 * because Decrypt throws on it.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilTest {

    @Test
    public void roundTripsAndRefusesForeignText() throws Exception {
        String secret = "pässwörd {\"SessionId\":\"ab=c\"}";
        String sealed = EncryptionUtil.Encrypt(secret);
        assertEquals(secret, EncryptionUtil.Decrypt(sealed));

        for (String foreign : new String[]{"http://127.0.0.1:8080", "c2VjcmV0"}) {
            try {
                EncryptionUtil.Decrypt(foreign);
                fail("decrypted " + foreign);
            } catch (Exception expected) {
            }
        }
    }
}
