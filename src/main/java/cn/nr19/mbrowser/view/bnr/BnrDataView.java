/*
 * Shows the result panel for a keyword. send(String) marks a new query: it shows the keyword in
 * quotes and a spinner. Results then arrive through sendFnData, which swaps the spinner for a
 * selectable text view and may read the text aloud. The quoted label also acts as a token, so a
 * result sent for a keyword other than the shown one is dropped and a late reply cannot overwrite
 * a newer query. send(BnrRune, Bfn, String) picks the result source by rule type: type 3 fills
 * variables into a template, and type 0 sends a request and parses the reply.
 */
package cn.nr19.mbrowser.view.bnr;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.e2script.varsiable.VarUtils;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.NetUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.nrz.NrzItem;
import cn.nr19.mbrowser.view.bnr.item.Bfn;
import cn.nr19.mbrowser.view.bnr.item.BnrRune;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.util.Locale;
import java.util.Map;

public class BnrDataView extends NestedScrollView {

    @BindView(R.id.bnr_data_me)             TextView mMe;
    @BindView(R.id.bnr_data_fn_name)        TextView mFnName;
    @BindView(R.id.bnr_data_fn_frame)       FrameLayout mFnFrame;
    @BindView(R.id.bnr_data_fn_progress)    ProgressBar mFnProgress;

    /**
     * Used by the three-argument sendFnData; when true, results are shown without being spoken.
     */
    public boolean isMute;

    private TextToSpeech nTts;
    private boolean nTtsReady;
    /**
     * Only the newest text waiting for the engine is kept, because each call made before init
     * finishes overwrites it.
     */
    private String nPendingMsg;

    public BnrDataView(Context context) {
        this(context,null);
    }

    public BnrDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(),R.layout.bnr_data,this);
        ButterKnife.bind(this);
    }

    public void send(String keyword){
        // The quotes are added because sendFnData compares against the quoted form; a null keyword
        // empties the label, so after that only results sent with a null keyword are shown.
        if(keyword == null) mMe.setText(null);
        else mMe.setText("\"" + keyword + "\"");
        mFnName.setText("--");
        mFnFrame.setVisibility(GONE);
        mFnProgress.setVisibility(VISIBLE);
    }

    public void sendFnData(String name,String me,String msg,boolean mute){
        // Every view change runs inside App.uiThread, so callers do not have to be on the main
        // thread.
        App.uiThread(() -> {
            // Stale check: for me "abc" the label must read exactly "\"abc\""; a null me skips the
            // check.
            if(me != null && !J.eq("\"" + me + "\"",mMe.getText().toString())) return;
            mFnName.setText(name + "：");
            // A null msg means the work is still in progress, which is what sendNrz sends before
            // its request.
            if(msg == null){
                mFnFrame.setVisibility(GONE);
                mFnProgress.setVisibility(VISIBLE);
            }else {
                mFnFrame.setVisibility(VISIBLE);
                mFnProgress.setVisibility(GONE);

                TextView tv = new TextView(getContext());
                tv.setTextSize(16);
                tv.setTextColor(MColor.text());
                tv.setText(msg);
                tv.setTextIsSelectable(true);
                // The frame holds one text view at a time, so the previous one is removed first.
                mFnFrame.removeAllViews();
                mFnFrame.addView(tv);

                if(!mute) {
                    play(msg);
                }
            }
        });
    }

    public void sendFnData(String name,String me,String msg){
        sendFnData(name,me,msg,isMute);
    }

    /**
     * Creates the engine on first use and keeps the newest result until the engine is ready.
     * QUEUE_FLUSH drops speech still pending, so the newest result replaces the one being read.
     */
    public void play(String msg){
        if(!nTtsReady){
            nPendingMsg = msg;
            if(nTts == null) ininTts();
            return;
        }
        nTts.speak(msg,TextToSpeech.QUEUE_FLUSH,null,"M");
    }

    private void ininTts(){
        // Init is asynchronous; until this listener runs with SUCCESS, play only stores text, and
        // if init fails nTtsReady stays false.
        nTts = new TextToSpeech(getContext(), status -> {
            if(status == TextToSpeech.SUCCESS){
                //不支持中文时提示
                int supported = nTts.setLanguage(Locale.CHINA);
                // Any setLanguage result other than 0 or 1 shows a notice; the engine is still
                // marked ready and used.
                if(supported != 1 && supported != 0){
                    DiaTools.text(getContext(), "TTS不支持中文");
                }
                nTtsReady = true;
                if(nPendingMsg != null){
                    nTts.speak(nPendingMsg,TextToSpeech.QUEUE_FLUSH,null,"M");
                    nPendingMsg = null;
                }
            }
        });
        nTts.setSpeechRate(1);
        nTts.setPitch(1f);
    }

    /**
     * Types other than 3 and 0 change nothing, so the view keeps whatever send(String) last set.
     */
    public void send(BnrRune bnrRune, Bfn bfn, String keyword){
        switch (bfn.type){
            case 3:
                // The rune's variables are filled into the rule text, and the result is shown at
                // once.
                sendFnData(bnrRune.name,
                        keyword,
                        VarUtils.parserContent(bfn.rule,bnrRune.vars));
                break;
            case 0:
                sendNrz(bnrRune,bfn,keyword);
                break;
        }
    }

    private void sendNrz(BnrRune bnrRune, Bfn bfn, String keyword){
        // Shows the spinner under the rune's name while the rule is parsed and the request runs.
        sendFnData(bnrRune.name,keyword,null);
        NrzItem nrz = null;
        try {
            // A malformed rule either throws or yields null; both cases end in the error message
            // below.
            nrz = new Gson().fromJson(bfn.rule,NrzItem.class);
        }catch (Exception e){}

        if(nrz == null) {
            sendFnData(bnrRune.name,keyword,"技能操作已损坏");
            return;
        }

        VarHelper varHelper = new VarHelper();
        // The rune's already resolved variables come first, then the rule's unresolved ones (name
        // in a, value in v), which the reply body fills in.
        varHelper.addVariableResults(bnrRune.vars);
        if(nrz.var != null) {
            for (OItem o : nrz.var) {
                varHelper.addUnVariable(o.a, o.v);
            }
        }
        // Placeholders in the request definition are resolved from the helper before sending.
        nrz.net = NetUtils.parser(nrz.net,varHelper);
        // nrz is reassigned above, so it is not effectively final and the anonymous class cannot
        // capture it; this copy can be captured.
        NrzItem nrzItem = nrz;
        E2NetUtils.seng(nrz.net, new Net.OnCallBack() {
            NrzItem nNrz = nrzItem;
            VarHelper nVarHelper = varHelper;
            BnrRune nBnrRune = bnrRune;

            @Override
            public void complete(String body, long timMs, Map<String, String> headers) {
                nVarHelper.parserUnVar(body);
                // Writes the resolved variables back to the rune, so later sends with this rune
                // see them.
                nBnrRune.vars = nVarHelper.getResultList();
                // Only type 6, text display, produces output; for any other type the spinner
                // stays.
                switch (nNrz.type){
                    case 6:
                        //文本显示
                        String text = OItemUtils.getValue(nNrz.vars,"text");
                        // An empty text template is reported as a missing rule instead of showing
                        // an empty result.
                        if(J.empty(text)){
                            sendFnData(nBnrRune.name,keyword,"错误：\n未设定技能操作规则。");
                        }
                        else {
                            sendFnData(nBnrRune.name,keyword, E2ParserUtils.text(body,text,nVarHelper));
                        }
                        break;
                }
            }

            @Override
            public void error(String error) {
                sendFnData(nBnrRune.name,keyword,"错误：\n" + error);
            }
        });
    }

    public void kill() {
        if(nTts != null){
            nTts.stop();
            nTts.shutdown();
        }
    }
}
