/*
 * Takes a scanned payload, reads the program and contestant ids from its "additional" object, and
 * loads that program's contestants through VotingRepo. It opens the contestant detail activity for
 * a match. An empty list or a request error shows a toast and returns to the landing screen, while
 * a non-empty list with no match shows only a toast.
 */
package com.eltelor.prabhupay.voice;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.utils.JsonUtils;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class VoteQR {
    public JsonObject data;
    public Context context;
    private List<Contestant> contestantList;
    private String programId = "";

    /**
     * The request starts as soon as the object is built, and the result is handled in callbacks on
     * the given context.
     */
    public VoteQR(Context context, JsonObject data) {
        this.context = context;
        this.data = data;

        getContestantList();
    }

    private void getContestantList() {
        // The payload must contain an "additional" object. Without it, merchantInfo is null and
        // the next line throws.
        JsonObject merchantInfo = data.getAsJsonObject("additional");
        // The program id is also stored in VoteActivity's static PROGRAM_ID. A missing "pId"
        // becomes "".
        VoteActivity.PROGRAM_ID = programId = JsonUtils.safeString(merchantInfo.get("pId"), "");
        JsonObject body = new JsonObject();
        body.addProperty("ProgramId", programId);
        VotingRepo.getContestants(context, body).safeSubscribe(new DisposableObserver<List<Contestant>>() {
            @Override
            public void onNext(@NonNull List<Contestant> contestants) {

                contestantList = contestants;
                if (contestantList.size() > 0) {
                    // Every contestant with a matching id starts a detail activity. If nothing
                    // matches, a toast is shown.
                    boolean found = false;
                    for (Contestant contestant : contestantList) {
                        if (contestant.ContestantId.equals(JsonUtils.safeString(merchantInfo.get("cId"), ""))) {
                            found = true;
                            Intent intent = new Intent(context, VoteContestantDetailActivity.class);
                            intent.putExtra("contestant", contestant);
                            // The whole payload goes along as JSON text, so the detail activity
                            // can read the merchant info again.
                            intent.putExtra("merchantInfo", data.toString());
                            context.startActivity(intent);

                        }
                    }
                    // This path does not go to the landing screen, so the caller stays on its
                    // current screen.
                    if (!found) {
                        Toast.makeText(context, "Cannot get Contestant", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Cannot get Contestant", Toast.LENGTH_SHORT).show();
                    goToLanding();
                }

            }

            // An error is handled like an empty list: a toast is shown and the landing screen is
            // opened.
            @Override
            public void onError(@NonNull Throwable e) {
                Toast.makeText(context, "Cannot get Contestant", Toast.LENGTH_SHORT).show();
                goToLanding();
            }

            @Override

            public void onComplete() {

            }
        });

    }

    /**
     * Uses the stored context directly with no intent flags.
     */
    private void goToLanding() {
        Intent intent = new Intent(context, LandingActivity.class);
        context.startActivity(intent);
    }
}
