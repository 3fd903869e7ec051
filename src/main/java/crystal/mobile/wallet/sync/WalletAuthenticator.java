/*
 * Supplies the system with an AbstractAccountAuthenticator for the sync account. Adding an account
 * and confirming credentials return null without calling the response. The property, token,
 * credential-update and feature requests throw UnsupportedOperationException, and no state is kept
 * between calls.
 */
package crystal.mobile.wallet.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the SyncUtil.ACCOUNT_TYPE account that the sync adapter runs under. The
 * account is added by SyncUtil with addAccountExplicitly and holds no credentials, so there is
 * nothing to add, confirm or hand out from here.
 */
public class WalletAuthenticator extends AbstractAccountAuthenticator {

    public WalletAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Any request to edit account properties fails with this exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // Creates no account and hands no result bundle to the response; the account comes only
        // from SyncUtil.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        // Returns no result and confirms nothing, since the account has no credentials.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        // No token can be issued, so callers asking AccountManager for one get this exception
        // back.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        // Feature checks are not answered; any call throws.
        throw new UnsupportedOperationException();
    }
}
