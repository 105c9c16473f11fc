/*
 * Static helpers that read and write greenDAO User rows through the UserDao held by the
 * application's DaoSession. Each method looks the DAO up again from the given context, and getUser
 * treats the table as holding a single player by returning the first loaded row.
 */
package com.dranenia.countrycity.database;

import android.content.Context;

import com.dranenia.countrycity.CountryCityApplication;

import greendao.User;
import greendao.UserDao;

import java.util.List;

public class UserDBHelper {

    private static final String TAG = UserDBHelper.class.getName();

    public static void insertOrUpdate(Context context, User user) {
       getUserDao(context).insertOrReplace(user);
    }

    public static void Update(Context context, User user){
        getUserDao(context).update(user);
    }

    private static UserDao getUserDao(Context context) {
        // The application context must be a CountryCityApplication, otherwise this cast throws
        // ClassCastException.
        CountryCityApplication countryCityApplication = (CountryCityApplication) context.getApplicationContext();
        return countryCityApplication.getDaoSession().getUserDao();
    }

    public static User getUser(Context context) {
        List<User> users = getUserDao(context).loadAll();
        // Returns null when the table is empty.
        if (users != null && users.size() > 0) {
            return users.get(0);
        }else{
            return null;
        }
    }


}
