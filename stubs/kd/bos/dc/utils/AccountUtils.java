// Stand-in of the kd.bos platform: looks up the account.
package kd.bos.dc.utils;

import kd.bos.dc.api.model.Account;

public class AccountUtils {
    public static Account getCorrectAccount(String accountId, String tenantId) {
        return new Account(accountId);
    }
}
