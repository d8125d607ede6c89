/*
 * Facade for the play module's pages; as an IComponent it also takes init with the Application.
 * Each abstract method opens one page from an Activity or Context. The default methods are
 * alternate names that pass their arguments straight through, except openGameMate, which fixes
 * them.
 */
package tv.miroro.basis.router.facade.business;

import android.app.Activity;
import android.content.Context;

import tv.miroro.basis.router.IComponent;

/**
 * The game-mate (play) module's pages. The short aliases at the end pass on to the pages they
 * name.
 */
public interface Play extends IComponent {

    void openPlayDetail(Activity activity, String gamemateId);

    void openMineCustomer(Activity activity);

    void openSingleFragmentPage2(Activity activity);

    void openSingleFragmentPage3(Activity activity);

    void openSingleFragmentPage4(Activity activity);

    void openMineIncome(Activity activity);

    void openMineRule(Activity activity);

    void openOrderComplain(Activity activity, String orderId);

    void openApplyPlayOrder(Activity activity, boolean fromEdit, String gamemateId);

    void openConversation(Context context, String talkTo, String nickName, String avatar,
                          String gamemateId, String orderId);

    void openOrderDetail(Context context, String orderId);

    void openOrderPost(Activity activity, String key);

    void openOrderManager(Activity activity);

    void openBlackList(Activity activity);

    void openPlayPage(Activity activity);

    void openTarget(Activity activity, String key);

    default void openIncome(Activity activity) {
        openMineIncome(activity);
    }

    default void openRule(Activity activity) {
        openMineRule(activity);
    }

    default void openCustomerService(Activity activity) {
        openMineCustomer(activity);
    }

    default void openGamemate(Activity activity, boolean fromEdit, String gamemateId) {
        // Passes all three arguments on unchanged.
        openApplyPlayOrder(activity, fromEdit, gamemateId);
    }

    default void openGameMate(Activity activity) {
        // Opens the apply page as a new entry: fromEdit is false and gamemateId is empty.
        openApplyPlayOrder(activity, false, "");
    }
}
