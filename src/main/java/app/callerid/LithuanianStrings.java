/*
 * Fills a LanguageStrings object with Lithuanian text for a data and ad-personalisation settings
 * section, a data-deletion confirmation, and the screens that ask the user to accept terms before
 * the app runs. All the work happens in the constructor, which assigns fixed strings straight to
 * inherited fields; any field it does not touch keeps whatever the superclass constructor left in
 * it, since that constructor runs first.
 */
package app.callerid;

/**
 * Package-private, so only code in app.callerid can name or build it.
 */
final class LithuanianStrings extends StringResources.LanguageStrings {
    protected LithuanianStrings() {
        // Non-ASCII letters are written as Unicode escapes, which the compiler turns into
        // characters before parsing, so the source stays plain ASCII.
        this.dataSectionTitle = "Duomenys";
        this.personalizeAdsTitle = "Reklam\u0173 asmeninimas";
        this.personalizeAdsSummary = "Tegu rodoma reklama b\u016bna jums aktualesn\u0117.";
        this.deleteDataTitle = "I\u0161trinti duomenis ir turin\u012f";
        this.deleteDataSummary = "Pa\u0161alinti visus duomenis ir turin\u012f i\u0161 \u0161ios programos. Atkreipkite d\u0117mes\u012f, kad \u0161itaip nustatysite program\u0117l\u0119 i\u0161 naujo ir i\u0161trinsite visus duomenis.";
        this.personalizeAdsDialogTitle = "Ar pritaikyti reklam\u0173 asmeninim\u0105?";
        this.personalizeAdsDialogMessage = "T\u0119sdami galite nustatyti asmenini\u0173 reklam\u0173 pasirinkimus.";
        this.deleteDataConfirmMessage = "Ar tikrai? Jei t\u0119site, visi duomenys ir turinys bus i\u0161trinti. Daugiau negal\u0117sime jums teikti savo paslaug\u0173 ir nor\u0117dami toliau naudotis \u0161ia program\u0117le, tur\u0117site patvirtinti.";
        this.confirmButtonText = "I\u0160TRINTI";
        this.cancelButtonText = "AT\u0160AUKTI";
        this.preparingAppText = "Program\u0117l\u0117 rengiama...";
        this.preparingTermsText = "S\u0105lygos rengiamos...";
        // The welcome, privacy and terms-update texts that follow are complete sentences, not
        // format strings, so none of them carries a placeholder to fill.
        this.welcomeTitle = "D\u0117kojame, kad parsisiunt\u0117te \u0161i\u0105 program\u0117l\u0119.";
        this.welcomeMessage = "Kad program\u0117l\u0117 veikt\u0173, patvirtinkite tolesnes s\u0105lygas";
        this.privacyNotice = "\u0160i program\u0117l\u0117 nenaudos ir nerinks joki\u0173 duomen\u0173, kuriuos b\u016bt\u0173 galima kaip nors panaudoti j\u016bs\u0173 identifikavimui.";
        this.termsUpdatedTitle = "D\u0117l nauj\u0173j\u0173 ES reglament\u0173, atnaujinome savo s\u0105lygas.";
        this.termsUpdatedMessage = "Per\u017ei\u016br\u0117kite ir patvirtinkite, kad gal\u0117tum\u0117te toliau naudoti \u0161i\u0105 program\u0117l\u0119.";
        this.acceptRequiredMessage = "Kad \u0161i program\u0117l\u0117 veikt\u0173, patvirtinkite s\u0105lygas.";
        this.retryButtonText = "Pabandykite dar kart\u0105";
        this.declineButtonText = "Atmesti";
        this.secondaryButtonText = "T\u0118STI";
        this.agreeButtonText = "patvirtinkite";
        // Copies the current value of agreeButtonText, so this line must stay after that
        // assignment. Reassigning agreeButtonText later would not change acceptButtonText.
        this.acceptButtonText = this.agreeButtonText;
    }
}
