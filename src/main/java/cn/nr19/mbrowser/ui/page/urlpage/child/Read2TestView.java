/*
 * Child page that, on start, inflates the read2test layout into itself and sets click listeners on
 * its a1 and a2 views.
 */
package cn.nr19.mbrowser.ui.page.urlpage.child;

import androidx.annotation.NonNull;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.ui.page.core.ChildPage;

public class Read2TestView extends ChildPage {

    public Read2TestView(@NonNull MainActivity ctx) {
        super(ctx);
    }

    @Override
    protected void onStart() {
        // Inflation must come first, because the findViewById calls look up views inside the
        // layout it adds.
        inflate(getContext(), R.layout.read2test, this);
        findViewById(R.id.a1).setOnClickListener(v -> {

        });
        findViewById(R.id.a2).setOnClickListener(v -> {

        });
    }
}
