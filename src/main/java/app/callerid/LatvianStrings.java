/*
 * Supplies the Latvian text for the same consent and data-management screens. Its constructor
 * fills the same inherited LanguageStrings fields that the Bulgarian class fills, so one instance
 * carries every string for this language.
 */
package app.callerid;

final class LatvianStrings extends StringResources.LanguageStrings {
    protected LatvianStrings() {
        dataSectionTitle = "Dati";
        personalizeAdsTitle = "Reklāmas personalizēšana";
        personalizeAdsSummary = "Padariet redzamās reklāmas sev atbilstošākas.";
        deleteDataTitle = "Dzēst savus datus un saturu";
        // The summary tells the user that removing data also resets the app and deletes all of its
        // data.
        deleteDataSummary = "Izņemt savus datus un saturu no šīs lietotnes. Ņemiet vērā, ka  lietotne tiks atiestatīta un visi dati tiks dzēsti.";
        personalizeAdsDialogTitle = "Pielāgot reklāmu personalizāciju?";
        personalizeAdsDialogMessage = "Turpinot, jūs varat pielāgot savas preferences personalizētām reklāmām.";
        // The confirmation text says the app cannot keep providing its services unless the user
        // gives consent again.
        deleteDataConfirmMessage = "Vai esat pārliecināts? Ja turpināsiet, visi dati un saturs tiks dzēsts. Mēs vairs nevarēsim nodrošināt jums mūsu pakalpojumus. Lai jūs varētu turpināt izmantot lietotni, jums ir jāizsaka piekrišana.";
        confirmButtonText = "";
        cancelButtonText = "ATCELT";
        preparingAppText = "Tiek sagatavota lietotne….";
        preparingTermsText = "Tiek sagatavoti noteikumi...";
        welcomeTitle = "Pateicamies par lietotnes lejupielādi.";
        welcomeMessage = "Lai lietotne darbotos, lūdzu, piekrītiet sekojošiem noteikumiem un nosacījumiem.";
        privacyNotice = "Šī lietotne neizmantos vai neievāks nekādus datus, kas jebkādā veidā varētu tikt izmantoti jūs identificēšanai.";
        termsUpdatedTitle = "";
        termsUpdatedMessage = "Lūdzu, pārskatiet un piekrītiet, lai turpinātu lietot šo lietotni.";
        acceptRequiredMessage = "Lai šī lietotne darbotos, lūdzu, piekrītiet noteikumiem un nosacījumiem.";
        retryButtonText = "";
        declineButtonText = "Atteikties";
        secondaryButtonText = "";
        agreeButtonText = "piekrītiet";
        // Reuses the value just stored in agreeButtonText, so the accept and agree buttons both
        // read "piekrītiet". This line must stay after that assignment.
        acceptButtonText = agreeButtonText;
    }
}
