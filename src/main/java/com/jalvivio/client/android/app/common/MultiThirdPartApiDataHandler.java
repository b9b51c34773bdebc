package com.jalvivio.client.android.app.common;

import android.content.Context;
import android.content.res.TypedArray;

import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.List;

/** The configured third-party SSOs: typed arrays "third_party_sso_N" = [client id, signed-in url, signed-out url]. */
public class MultiThirdPartApiDataHandler {
    private static final MultiThirdPartApiDataHandler INSTANCE = new MultiThirdPartApiDataHandler();
    private final List<MultiThirdPartySSOModel> models = new ArrayList<>();

    public static MultiThirdPartApiDataHandler GetInstance() {
        return INSTANCE;
    }

    /** Reads the configuration (at process start). */
    public static void init(Context context) {
        INSTANCE.models.clear();
        for (TypedArray entry : Utils.getMultiTypedArray(context, "third_party_sso")) {
            INSTANCE.models.add(new MultiThirdPartySSOModel(entry.getString(0), entry.getString(1), entry.getString(2)));
            entry.recycle();
        }
    }

    /** Entry "thirdpartysso:position"; one with no settings when there is none. */
    public MultiThirdPartySSOModel findMultiThirdPartySSOModelByPosition(int position) {
        return position >= 0 && position < models.size() ? models.get(position) : new MultiThirdPartySSOModel(null, null, null);
    }
}
