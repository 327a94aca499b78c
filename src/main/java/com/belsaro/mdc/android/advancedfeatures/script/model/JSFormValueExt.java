/*
 * Carries one numbered key with ten string values and an optional JSTabGen between an AnswerExt
 * and the script side. The AnswerExt constructor copies every field in, getAnswerExt builds a
 * fresh AnswerExt back out of them, and getScript returns JavaScript constructor source whose
 * property names match the public fields. A round trip keeps progressivo, the key, the ten values
 * and the tab data, but getAnswerExt passes 0 for the first three AnswerExt constructor arguments.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.AnswerExt;

public class JSFormValueExt extends AJSModel {

    /**
     * The defaults of 0 and empty strings match what the script constructor from getScript gives
     * for the val fields, so a no-arg instance starts out like a fresh script object.
     */
    public int progressivo = 0;
    public String key = "";
    public String val01 = "";
    public String val02 = "";
    public String val03 = "";
    public String val04 = "";
    public String val05 = "";
    public String val06 = "";
    public String val07 = "";
    public String val08 = "";
    public String val09 = "";
    public String val10 = "";
    /**
     * Stays null unless the source AnswerExt had a tg, because the constructor wraps it only when
     * getTg() is not null.
     */
    public JSTabGen tabgen = null;


    public JSFormValueExt() {}
    public JSFormValueExt(AnswerExt answerExt) {
        this.progressivo = answerExt.getProgressivo();
        this.key = answerExt.getKeyval();
        this.val01 = answerExt.getVal01();
        this.val02 = answerExt.getVal02();
        this.val03 = answerExt.getVal03();
        this.val04 = answerExt.getVal04();
        this.val05 = answerExt.getVal05();
        this.val06 = answerExt.getVal06();
        this.val07 = answerExt.getVal07();
        this.val08 = answerExt.getVal08();
        this.val09 = answerExt.getVal09();
        this.val10 = answerExt.getVal10();
        if (answerExt.getTg() != null)
            this.tabgen= new JSTabGen(answerExt.getTg(), true);
    }


    public AnswerExt getAnswerExt() {
        // The three leading zeros are not taken from this object, so whatever the source AnswerExt
        // held there is lost on the round trip.
        AnswerExt answerExt = new AnswerExt(0, 0, 0, this.progressivo, this.key,
                this.val01, this.val02, this.val03, this.val04,     this.val05,
                this.val06, this.val07, this.val08, this.val09, this.val10);        
        // The tg is set only when tabgen exists, so the new AnswerExt otherwise keeps its own
        // default tg.
        if (this.tabgen != null)
            answerExt.setTg(this.tabgen.getTabGen());
        return answerExt;
    }

    @Override
    public String getScript() {
        StringBuffer sf = new StringBuffer();
        // The script constructor takes only progressivo and key, so script code must assign val01
        // to val10 and tabgen afterwards.
        sf.append("function JSFormValueExt(progressivo,key) {\n");
        sf.append("     this.progressivo = progressivo;\n");
        sf.append("     this.key = key;\n");
        sf.append("     this.val01 = \"\";\n");
        sf.append("     this.val02 = \"\";\n");
        sf.append("     this.val03 = \"\";\n");
        sf.append("     this.val04 = \"\";\n");
        sf.append("     this.val05 = \"\";\n");
        sf.append("     this.val06 = \"\";\n");
        sf.append("     this.val07 = \"\";\n");
        sf.append("     this.val08 = \"\";\n");
        sf.append("     this.val09 = \"\";\n");
        sf.append("     this.val10 = \"\";\n");
        sf.append("     this.tabgen = null;\n");
        sf.append("}\n\n");
        return sf.toString();
    }
}
