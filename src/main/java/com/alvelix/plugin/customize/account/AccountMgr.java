/*
 * Manages the player's account and cloud save. It makes sure a user id exists, logs in with it,
 * then syncs local and remote storage. When the sync reports a conflict, it keeps the remote copy
 * until a side is picked through chooseData. The expected chain is initMgr, then autoLogin, then
 * createUserid if there is no id, then loginWithUserid, then syncCompareStorage; bindSocial enters
 * the same sync after binding a social account. It also wraps plain key/value strings in the
 * plugin's SharedPreferences and exposes the user id and the device country.
 */
package com.alvelix.plugin.customize.account;

import android.content.Context;

import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFUser;
import com.zenratra.storage.SyncCallBack;
import com.zenratra.storage.YFStorageAgent;
import com.zenratra.storage.cache.StorageManager;
import com.zenratra.storage.m.GameStorage;
import com.alvelix.plugin.PluginCode;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.ParseUtils;

public class AccountMgr {
    private static AccountMgr instance;
    /**
     * Remote storage held between a conflict sync and the choice made in chooseData. It is null
     * when no conflict is pending, which makes chooseData return at once and getConflictString
     * return "".
     */
    private GameStorage conflictStorage;
    /**
     * Created on first call and reused afterwards.
     */
    public static AccountMgr getInstance(){
        if(null == instance){
            instance = new AccountMgr();
        }
        return instance;
    }

    public void onApploctionCreated(){
        YFStorageAgent.onApploctionCreated(DexApplication.instance);
    }

    public void initMgr(String cloudKeys){
        YFStorageAgent.openCloudArchive(false);
        autoLogin();
   }

    public String getString(String key) {
        // A blank key and a missing key both give "".
        if(ParseUtils.isBlankString(key)){
            return "";
        }
        String value = UserData.getInstance().getSharedPreferences().getString(key,"");
        return value;
    }
    public void setString(String key,String value){
        // A blank value is ignored rather than stored, so an existing entry cannot be overwritten
        // with "" through this method.
        if(ParseUtils.isBlankString(key)||ParseUtils.isBlankString(value)){
            return ;
        }
        UserData.getInstance().getSharedPreferences().edit().putString(key,value).apply();
    }
  public void exitApp(){
      YFStorageAgent.exitApp();
  }

  public void autoLogin(){
      String userid = YFAuthAgent.getUserid();
      if(userid.isEmpty()){
          // PluginMgr's instance serves as the Context for the country code, and login only
          // proceeds once a new id has been created.
          YFAuthAgent.createUserid(getCountryCode(PluginMgr.getInstance()), new AuthCallBack() {
              @Override
              public void onSuccess(YFUser yfUser) {
                  loginWithUserid(yfUser.getUserid());
              }
              @Override
              public void onFailed(int code, String message) {

              }
          });
      } else{
          loginWithUserid(userid);
      }

  }
  public void loginWithUserid(String userid){
      YFAuthAgent.loginWithUserid(userid, new AuthCallBack() {
          @Override
          public void onSuccess(YFUser yfUser) {
              syncCompareStorage();
          }

          @Override
          public void onFailed(int code, String message) {

          }
      });
  }
  public void bindSocial(SType socialType,String token){
      YFStorageAgent.openCloudArchive(true);
      YFAuthAgent.bind2Social(socialType, token , new AuthCallBack() {
          @Override
          public void onSuccess(YFUser yfUser) {
              syncCompareStorage();
          }
          @Override
          public void onFailed(int code, String message) {

          }
      });
  }
  public void syncCompareStorage(){
      StorageManager.getInstance().syncStorage(new SyncCallBack() {
          @Override
          public void onSyncSuccess(int code, GameStorage cacheStorage, GameStorage remoteStorage) {
              // Sync code 2 is treated as a conflict: the remote copy is kept and the conflict
              // event is posted. Any other success code clears a pending conflict.
              conflictStorage = code == 2 ? remoteStorage : null;
              if (code == 2) {
                  EventSystem.getInstance().onReceiveEvent(PluginCode.EV_STORAGE_CONFLICT, "");
              }
          }
          @Override
          public void onSyncFailed(String message) {
          }
      });
    }
    public void chooseData(Boolean server){
        if (conflictStorage == null) {
            return;
        }
        // true writes the kept remote storage and false passes null. Clearing the field afterwards
        // makes a second call stop at the null check.
        StorageManager.getInstance().setStorage(server ? conflictStorage : null, null);
        conflictStorage = null;
    }
    public String getCountryCode(Context context) {
        // Locale country such as "US"; it is empty when the locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }
    public String getUserId(){
        return YFAuthAgent.getUserid();
    }
    public String getConflictString(String key){
        // Reads from the pending remote copy, so a value can be shown next to the local one before
        // choosing.
        String value = conflictStorage == null ? null : conflictStorage.getAllArchives().get(key);
        return value == null ? "" : value;
    }
}
