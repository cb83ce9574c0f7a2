/*
 * STAND-IN for the Dorratia SDK's callback (a sign-in and billing service that is not rebuilt):
 * the answers the SDK gives to the game, as ProjectActivity implements them.
 */
package com.dorratia.cdk;

public interface DorratiaCallback {
    void onInitResult(int result, String message);

    void onLoginResult(int result, LoginParams lp);

    void onSwitchAccount(LoginParams lp);

    void onLogout();

    void onPayResult(int result, String message);

    void onExit();

    void onGamePay(Boolean isPay);
}
