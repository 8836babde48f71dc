package app.callerid;

final class ConsentStrings extends StringResources.LanguageStrings {
    protected ConsentStrings() {
        this.dataTitle = "Duomenys";
        this.adPersonalizationTitle = "Reklam\u0173 asmeninimas";
        this.adRelevanceText = "Tegu rodoma reklama b\u016bna jums aktualesn\u0117.";
        this.deleteDataLabel = "I\u0161trinti duomenis ir turin\u012f";
        this.deleteDataWarningText = "Pa\u0161alinti visus duomenis ir turin\u012f i\u0161 \u0161ios programos. Atkreipkite d\u0117mes\u012f, kad \u0161itaip nustatysite program\u0117l\u0119 i\u0161 naujo ir i\u0161trinsite visus duomenis.";
        this.personalizeAdsQuestion = "Ar pritaikyti reklam\u0173 asmeninim\u0105?";
        this.adChoicesText = "T\u0119sdami galite nustatyti asmenini\u0173 reklam\u0173 pasirinkimus.";
        this.confirmDeleteText = "Ar tikrai? Jei t\u0119site, visi duomenys ir turinys bus i\u0161trinti. Daugiau negal\u0117sime jums teikti savo paslaug\u0173 ir nor\u0117dami toliau naudotis \u0161ia program\u0117le, tur\u0117site patvirtinti.";
        // Capitalised labels here are uppercase in the string itself, escaped letters included.
        this.deleteUpperLabel = "I\u0160TRINTI";
        this.cancelLabel = "AT\u0160AUKTI";
        this.appPreparingText = "Program\u0117l\u0117 rengiama...";
        this.termsPreparingText = "S\u0105lygos rengiamos...";
        this.thanksDownloadText = "D\u0117kojame, kad parsisiunt\u0117te \u0161i\u0105 program\u0117l\u0119.";
        this.confirmTermsPromptText = "Kad program\u0117l\u0117 veikt\u0173, patvirtinkite tolesnes s\u0105lygas";
        this.noIdentifyDataText = "\u0160i program\u0117l\u0117 nenaudos ir nerinks joki\u0173 duomen\u0173, kuriuos b\u016bt\u0173 galima kaip nors panaudoti j\u016bs\u0173 identifikavimui.";
        this.updatedTermsText = "D\u0117l nauj\u0173j\u0173 ES reglament\u0173, atnaujinome savo s\u0105lygas.";
        this.reviewConfirmText = "Per\u017ei\u016br\u0117kite ir patvirtinkite, kad gal\u0117tum\u0117te toliau naudoti \u0161i\u0105 program\u0117l\u0119.";
        this.confirmTermsText = "Kad \u0161i program\u0117l\u0117 veikt\u0173, patvirtinkite s\u0105lygas.";
        this.tryAgainLabel = "Pabandykite dar kart\u0105";
        this.denyLabel = "Atmesti";
        this.continueUpperLabel = "T\u0118STI";
        this.confirmWordLower = "patvirtinkite";
        // Copies the current value of confirmWordLower, so this line must stay after that
        // assignment. Reassigning confirmWordLower later would not change confirmWordLower2.
        this.confirmWordLower2 = this.confirmWordLower;
    }
}
