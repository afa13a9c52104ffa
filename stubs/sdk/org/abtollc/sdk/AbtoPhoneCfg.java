// Stand-in for the VoIP SDK's account settings: the SIP accounts, kept in memory.
package org.abtollc.sdk;

import java.util.HashMap;
import java.util.Map;

public class AbtoPhoneCfg {

    public static class Account {
        public final String domain;
        public final String userName;
        /** The password. */
        public final String data;
        boolean registered;

        Account(String domain, String userName, String password) {
            this.domain = domain;
            this.userName = userName;
            this.data = password;
        }
    }

    private final Map<Long, Account> accounts = new HashMap<Long, Account>();
    private long nextId = 1;
    long currentId = -1;

    /** Returns the new account's id; with isDefault it becomes the current account. */
    public long addAccount(String domain, String proxy, String user, String password, String authId,
            String displayName, int expire, boolean isDefault) {
        long id = nextId++;
        accounts.put(id, new Account(domain, user, password));
        if (isDefault) {
            currentId = id;
        }
        return id;
    }

    public Account getAccount(long id) {
        return accounts.get(id);
    }

    public String getAccountUserName(long id) {
        return accounts.get(id).userName;
    }

    public String getAccountDomain(long id) {
        return accounts.get(id).domain;
    }

    public boolean isAccountRegistered(long id) {
        Account account = accounts.get(id);
        return account != null && account.registered;
    }
}
