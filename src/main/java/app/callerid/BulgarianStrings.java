/*
 * Supplies the Bulgarian text for the consent and data-management screens. Its constructor fills
 * the fields inherited from StringResources.LanguageStrings, so creating an instance is the only
 * step needed before those fields are read.
 */
package app.callerid;

final class BulgarianStrings extends StringResources.LanguageStrings {
    /**
     * The parent constructor runs first, and each assignment here then overwrites the inherited
     * field with its Bulgarian value.
     */
    protected BulgarianStrings() {
        dataSectionTitle = "";
        personalizeAdsTitle = "Персонализиране на реклами";
        personalizeAdsSummary = "Направете рекламите по-уместни за Вас.";
        deleteDataTitle = "Изтриване на Вашите данни и съдържание";
        deleteDataSummary = "Отстранете всички данни и съдържание от това приложение. Това ще рестартира приложението и ще изтрие всички данни.";
        personalizeAdsDialogTitle = "Персонализиране на рекламите?";
        personalizeAdsDialogMessage = "Като продължите можете да персонализирате предпочитанията за реклами.";
        // The delete confirmation warns that all data and content will be erased and that the
        // services stop until the user accepts again.
        deleteDataConfirmMessage = "Сигурни ли сте? Ако продължите, всички данни и съдържание ще бъдат изтрити. Няма да можем повече да осигуряваме нашите услуги, ще трябва да приемете, за да продължите да използвате приложението.";
        confirmButtonText = "";
        cancelButtonText = "";
        preparingAppText = "Подготовка на приложението...";
        preparingTermsText = "Подготовка на условията...";
        welcomeTitle = "Благодарим, че изтеглихте това приложение";
        welcomeMessage = "За да може да функционира, моля приемете следните условия и изисквания.";
        privacyNotice = "Това приложение няма да използва или да събира данни, които могат да се използват за Вашето идентифициране.";
        termsUpdatedTitle = "Актуализирахме нашите условия според новите изисквания на ЕС.";
        termsUpdatedMessage = "Моля, прегледате и приемете, за да продължите да използвате това приложение.";
        acceptRequiredMessage = "Моля, приемете условията и изискванията, за да функционира това приложение.";
        retryButtonText = "Опитайте отново";
        declineButtonText = "";
        secondaryButtonText = "";
        agreeButtonText = "";
        // Takes whatever agreeButtonText holds at this point, so both buttons show the same text.
        // Moving this line above the agreeButtonText assignment would give it the field's earlier
        // value instead.
        acceptButtonText = agreeButtonText;
    }
}
