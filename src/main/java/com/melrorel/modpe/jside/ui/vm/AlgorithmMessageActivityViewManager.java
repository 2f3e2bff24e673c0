/*
 * Shows one algorithm entry: an author line, an introduction, and its content with syntax
 * highlighting in a code view that takes no focus. setAlgorithm must be called before onCreate,
 * because onCreate calls update, which reads the entry's fields. update can be called again after
 * a new setAlgorithm.
 */
package com.melrorel.modpe.jside.ui.vm;

import android.content.Context;
import android.widget.TextView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.util.ActivityViewManager;
import com.melrorel.modpe.jside.util.HighLight;
import com.melrorel.modpe.jside.util.algorithm;
import com.melrorel.modpe.jside.view.CodeView;

public class AlgorithmMessageActivityViewManager extends ActivityViewManager {
    private algorithm algo;
    private TextView writer, introduce;
    private CodeView content;

    public AlgorithmMessageActivityViewManager(Context context)
    {
        super(context, R.layout.algomsg);
        writer = findViewById(R.id.algomsgTextView1);
        introduce = findViewById(R.id.algomsgTextView2);

        content = CodeView.createInstance(context, findViewById(R.id.algomsgLinearLayout), false);
        content.setFocusable(false);
    }

    public void setAlgorithm(algorithm algo) {
        this.algo = algo;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        update();
    }

    public void update() {
        // The writer label is joined straight to the author name; no separator is added here.
        writer.setText(getContext().getString(R.string.writer) + algo.getAuthor());
        introduce.setText(algo.getIntroduce());
        content.setText(HighLight.highLight(algo.getContent()));
    }
}
