/*
 * Fills a LanguageStrings object with Spanish text for the caller ID feature: setup and permission
 * prompts, the after-call screen and its actions, quick replies, call statistics, weather labels,
 * settings pages, contact editing and call blocking. The constructor only assigns fixed strings to
 * inherited fields, one after another with no logic, so their order carries no meaning; fields it
 * leaves out keep the values set by the superclass constructor, which runs first. Several strings
 * hold markers or format specifiers that must be replaced or formatted before display.
 */
package app.callerid;

/**
 * Public and final, yet the constructor is protected, so only classes in app.callerid can create
 * an instance and no subclass can override a text.
 */
public final class SpanishStrings extends StringResources.LanguageStrings {
    protected SpanishStrings() {
        // Non-ASCII characters in this first block are written as Unicode escapes, which the
        // compiler turns into characters before parsing, so these lines read the same under any
        // source encoding.
        this.showRemindersLabel = "Mostrar recordatorios en notificaciones";
        // The four final-step texts differ only in the quoted settings name; the inner quotes are
        // escaped with backslashes so they stay inside the Java string literal.
        this.finalStepAutostartText = "\u00a1Una \u00faltima cosa! Desl\u00edzate hacia abajo en la aplicaci\u00f3n y activa \"Inicio autom\u00e1tico\" en los ajustes, para que la aplicaci\u00f3n funcione perfectamente.";
        this.finalStepStartupAppsText = "\u00a1Una \u00faltima cosa! Desl\u00edzate hacia abajo en la aplicaci\u00f3n y activa \"Aplicaciones de inicio\" en los ajustes, para que la aplicaci\u00f3n funcione perfectamente.";
        this.finalStepAutorunText = "\u00a1Una \u00faltima cosa! Desl\u00edzate hacia abajo en la aplicaci\u00f3n y activa \"Ejecuci\u00f3n autom\u00e1tica\" en los ajustes, para que la aplicaci\u00f3n funcione perfectamente.";
        this.finalStepProtectedAppsText = "\u00a1Una \u00faltima cosa! Agrega esta aplicaci\u00f3n a \"Aplicaciones protegidas\" en los ajustes, para que la aplicaci\u00f3n funcione perfectamente.";
        // Holds the literal token #APP_NAME, which stays in the text as written unless the code
        // that shows it substitutes something; the install and settings warnings below carry the
        // same token.
        this.getMostOutOfAppTitle = "Aprovecha al m\u00e1ximo #APP_NAME";
        this.completeInstallIntroText = "Si completas la instalaci\u00f3n, #APP_NAME podr\u00e1 identificar llamadas y protegerte ante el spam telef\u00f3nico.";
        this.skipInstallWarningText = "Si no completas la instalaci\u00f3n, #APP_NAME no podr\u00e1 ayudarte a identificar llamadas que sean spam.";
        this.completeInstallButton = "Completar la instalaci\u00f3n";
        this.noInstallWarningText = "#APP_NAME no podr\u00e1 identificar llamadas que sean spam ni protegerte de ellas si no completas la instalaci\u00f3n de la aplicaci\u00f3n.";
        this.activateButton = "Activar";
        this.noSettingsWarningText = "#APP_NAME no podr\u00e1 identificar llamadas que sean spam ni protegerte de ellas si no activas los ajustes.";
        this.activateSettingsText = "Al activar los ajustes, #APP_NAME podr\u00e1 identificar las llamadas y protegerte del spam telef\u00f3nico.";
        this.skipSettingsText = "Si no activas los ajustes, #APP_NAME no podr\u00e1 identificar las llamadas que sean spam.";
        this.seeWhoIsCallingTitle = "VER QUI\u00c9N EST\u00c1 LLAMANDO";
        this.dontFearText = "\u00a1No temas! \u00a1Identificaremos las llamadas spam!";
        this.whoIsCallingTitle = "QUI\u00c9N EST\u00c1 LLAMANDO";
        this.freeCallerDataText = "Obt\u00e9n datos gratis al instante sobre qui\u00e9n te est\u00e1 llamando. Incluso si el que llama no es tu contacto.";
        this.callLogPermissionText = "Al conceder este permiso, la aplicaci\u00f3n tendr\u00e1 acceso al Registro de llamadas de tu tel\u00e9fono para identificar n\u00fameros.";
        this.callLogLabel = "Registro de llamadas";
        this.learnMoreButton = "INF\u00d3RMATE M\u00c1S";
        this.contactCallInfoText = "Ve f\u00e1cilmente informaci\u00f3n sobre llamadas a tus contactos. Tambi\u00e9n ve estad\u00edsticas y m\u00e1s.";
        this.betterServiceTitle = "\u00bfQUIERES UN MEJOR SERVICIO?";
        this.locationQuestion = "\u00bfPodemos ver tu ubicaci\u00f3n?";
        this.thanksTitle = "\u00a1GRACIAS!";
        this.precedeLabel = "Preceder";
        this.gotItLabel = "Bien, entendido";
        this.goodMorningLabel = "Buenos d\u00edas";
        this.goodAfternoonLabel = "Buenas tardes";
        this.goodEveningLabel = "Buenas noches";
        this.callBackLabel = "Devolver llamada";
        this.quickReplyHint = "Enviar respuesta r\u00e1pida. Elige entre varias";
        this.addCallerToContactsLabel = "Agregar persona que llama a tus contactos";
        this.sendSmsLabel = "Enviar SMS";
        this.changeSettingsLabel = "Cambiar ajustes";
        // XX:XX and YY:YY are plain text markers for two times, not format specifiers, so
        // String.format would leave them untouched; each must be replaced on its own, for example
        // with 07:12 and 20:45 to give "sale a las 07:12 y se pone a las 20:45".
        this.sunTimesText = "Hoy, el sol sale a las XX:XX y se pone a las YY:YY";
        this.summaryLabel = "Resumen";
        this.lastCallLabel = "\u00daltima llamada";
        this.tapToCallHint = "Toca para llamar a este n\u00famero";
        this.tapToViewMapHint = "Toca para ver el mapa";
        this.tapToEmailHint = "Toca para enviar un email";
        this.tapForMoreHint = "Toca para ver m\u00e1s";
        this.tapToReturnToCallHint = "Toca para volver a la llamada";
        this.editContactLabel = "Editar contacto";
        this.altBusinessLabel = "Negocio alternativo";
        // ## is a plain marker for an error code, not a format specifier; replacing it with 404
        // gives "Error: 404 - intenta de nuevo.".
        this.errorRetryText = "Error: ## - intenta de nuevo.";
        this.licensesLabel = "Licencias";
        // Each call count and call minute text holds xxx as a marker and ends with a colon and a
        // space, so replacing xxx and appending 3 to this one gives "Número de llamadas con ...
        // hoy: 3".
        this.callCountTodayText = "N\u00famero de llamadas con xxx hoy: ";
        this.callCountWeekText = "N\u00famero de llamadas con xxx esta semana: ";
        this.callCountMonthText = "N\u00famero de llamadas con xxx este mes: ";
        this.callMinutesTodayText = "Minutos de llamada con xxx hoy: ";
        this.callMinutesWeekText = "Minutos de llamada con xxx esta semana: ";
        this.callMinutesMonthText = "Minutos de llamada con xxx este mes: ";
        this.callMinutesTotalText = "Minutos de llamada con xxx en total: ";
        // Ten weather labels follow, each a single capitalised word, ending with a fallback for an
        // unknown condition.
        this.weatherClearLabel = "Despejado";
        this.weatherCloudyLabel = "Nublado";
        this.weatherFoggyLabel = "Neblinoso";
        this.weatherMistyLabel = "Brumoso";
        this.weatherIcyLabel = "Helado";
        this.weatherRainyLabel = "Lluvioso";
        this.weatherSnowyLabel = "Nevado";
        this.weatherStormyLabel = "Tormentoso";
        this.weatherWindyLabel = "Ventoso";
        this.weatherUnknownLabel = "Desconocido";
        this.swipeToStartHint = "Desliza el dedo para comenzar!";
        // From here on the accented characters are written directly instead of as Unicode escapes,
        // so the compiler must read the file in the encoding it was saved in; a mismatch garbles
        // these strings, while the escaped ones above stay correct.
        this.stayInformedTitle = "Mantente más informado";
        this.contactInfoFeatureText = "Obtén información fácilmente sobre las llamadas a tus contacto. Además, obtén estadísticas y más.";
        this.contactsAccessQuestion = "¿Podemos tener acceso a tus contactos?";
        // precedeLabel2 holds the same text as precedeLabel, but as an independent literal:
        // changing one leaves the other as it was, and the same holds for the other pairs ending
        // in 2.
        this.precedeLabel2 = "Preceder";
        this.whoIsCallingQuestion = "¿Quién llama?";
        this.freeInstantInfoText = "Obtén información gratis instantáneamente sobre quién te está llamando, aun si quien llama no es tu contacto.";
        this.manageCallsQuestion = "¿Podemos gestionar las llamadas?";
        this.whoIsNearbyQuestion = "¿Quién se encuentra cerca?";
        this.nearbyRealtimeText = "Descubre en tiempo real si tus contactos se encuentran cerca.";
        this.locationQuestion2 = "¿Podemos ver tu ubicación?";
        this.newFeatureTitle = "Nueva función de identificación de llamadas";
        this.tryCallerIdTitle = "Pruebe la identificación de llamadas";
        this.noThanksLabel = "No, gracias";
        // Contains one %s specifier; passed to String.format it takes one argument, extra
        // arguments are ignored, and formatting it with none throws
        // MissingFormatArgumentException.
        this.newFeatureFormat = "Nueva función que permite que %s que identifique llamadas por usted";
        // String.format(identifiesCallsFormat, "Abc") gives "Abc identificará las llamadas por
        // ti".
        this.identifiesCallsFormat = "%s identificará las llamadas por ti";
        this.allowLabel = "Permitir";
        this.denyLabel = "Denegar";
        // This label and the other after-call action labels below are plain strings with no
        // markers or specifiers, so they can be shown exactly as stored.
        this.spamCallerLabel = "Persona que realiza llamadas no solicitadas";
        this.searchResultLabel = "Buscar resultado";
        this.unknownContactLabel = "Contacto desconocido";
        this.writeEmailLabel = "Escribir un correo electrónico";
        this.setReminderLabel = "Establecer un recordatorio";
        this.deleteAlertsLabel = "Eliminar avisos";
        this.contactWhatsappLabel = "Contactar con Whatsapp";
        this.contactSkypeLabel = "Contactar con Skype";
        this.searchGoogleLabel = "Buscar en Google";
        this.warnFriendsLabel = "Advertir a tus amigos";
        this.missedCallNoticeText = "Tienes una llamada perdida";
        this.unansweredCallLabel = "Llamada sin responder";
        this.callBackQuestion = "¿quieres devolver la llamada?";
        this.callAgainQuestion = "¿quieres llamar de nuevo?";
        this.alternativesLabel = "Alternativas";
        this.detailsLabel = "Detalles";
        this.sponsoredLabel = "Patrocinado";
        this.installLabel = "Instalar";
        this.endCallButton = "FINALIZAR LLAMADA";
        this.identifyContactLabel = "Identificar contacto";
        this.enterNameHint = "Ingresar nombre";
        this.cancelLabel = "Cancelar";
        this.reminderLabel = "Recordatorio";
        // ### marks the phone number; replacing it with 555 0100 gives "Devolver llamada a 555
        // 0100", and the spam share message below uses the same marker.
        this.callBackNumberLabel = "Devolver llamada a ###";
        this.avoidSpamCallsLabel = "Evitar llamadas no solicitadas";
        // Two paragraphs joined by \n\n, ending with a colon and a space so any text appended
        // after it follows on the same line.
        this.spamShareMessage = "Hola, quería hacerles saber que estoy recibiendo llamadas no solicitadas de este número: ###\n\nSi quieres recibir alertas de spam, descarga esta aplicación con ID de llamadas: ";
        // Built like the spam message: a \n\n paragraph break, then a closing line that ends in ":
        // " with nothing after it in the value.
        this.contactShareMessage = "Hola, quiero compartir este contacto contigo. Haz clic en el adjunto para guardar el contacto.\n\nDescarga CIA para identificar números desconocidos: ";
        this.contactSuggestionLabel = "Sugerencia de contacto";
        this.undoLabel = "Deshacer";
        this.numberBlockedText = "El número está bloqueado";
        this.numberUnblockedText = "El número esta desbloqueado";
        this.reminderSetText = "Se estableció  el recordatorio";
        this.chooseTimeLabel = "Escoge una hora";
        // The reminder choices are display texts only; the numbers inside them are part of the
        // words and are not parsed into durations here.
        this.fiveMinutesLabel = "5 minutos";
        this.thirtyMinutesLabel = "30 minutos";
        this.oneHourLabel = "1 hora";
        this.customTimeLabel = "Hora personalizada";
        this.cantTalkCallLaterText = "No puedo hablar ahora, te llamaré más tarde";
        this.cantTalkTextMeText = "No puedo hablar ahora, envíame texto";
        this.onTheWayLabel = "En camino...";
        this.customMessageLabel = "Mensaje personalizado";
        this.smsLabel = "SMS";
        this.dragLabel = "Arrastre";
        this.dismissLabel = "Descarte";
        this.readMoreLabel = "Leer más";
        this.noResultsNetworkText = "No hay resultados debido a una cobertura de red precaria.";
        this.privateNumberText = "Número privado...";
        this.searchingLabel = "Buscando...";
        this.callCompleteLabel = "Llamada completa";
        this.noAnswerLabel = "Sin respuesta";
        this.otherLabel = "Otro";
        this.redialLabel = "Volver a marcar";
        this.callNowLabel = "¡Llamar ahora!";
        this.saveLabel = "Guardar";
        // ##1 is a marker distinct from the ## in errorRetryText; replacing only ## here with
        // 10:30 would leave "10:301" behind.
        this.missedCallAtText = "Llamada perdida a las: ##1";
        this.contactSavedLabel = "Contacto guardado";
        this.newContactLabel = "Nuevo contacto";
        this.sendLabel = "Enviar";
        this.foundInLabel = "Encontrado en";
        this.foundInContactsLabel = "Encontrado en contactos";
        this.writeReviewOptionalLabel = "Escribir una reseña (opcional)";
        this.writeReviewLabel = "Escribir una reseña";
        this.ratingSentLabel = "Calificación enviada";
        this.rateCompanyLabel = "Calificar a esta compañía";
        this.confirmBlockContactText = "¿Está seguro de que deseas bloquear a este contacto?";
        // Stored in lower case, unlike the settings title on the next line; settingsWordLower2
        // repeats the same word as a separate literal.
        this.settingsWordLower = "configuración";
        this.callerIdSettingsTitle = "Configuración del identificador de llamadas";
        this.missedCallLabel = "Llamada perdida";
        // The four screen descriptions, for missed, ended, unanswered and unknown-contact calls,
        // each follow their own label and share one closing phrase about handling contact
        // information.
        this.missedCallScreenText = "Se ve la pantalla del identificador de llamadas después de una llamada perdida con opciones múltiples para manejar la información del contacto.";
        this.endedCallLabel = "Llamada finalizada";
        this.endedCallScreenText = "Se ve la pantalla del identificador de llamadas después de finalizar una llamada con opciones múltiples para manejar la información del contacto.";
        this.noAnswerLabel2 = "Sin respuesta";
        this.unansweredCallScreenText = "Se ve la pantalla del identificador de llamadas después de una llamada no respondida con opciones múltiples para manejar la información del contacto.";
        this.realtimeCallerIdTitle = "Identificador de llamadas en tiempo real";
        this.realtimeCallerIdDescText = "Identificar llamadas - incluso de contactos que no están en tu lista.";
        this.extrasLabel = "Adicionales";
        this.showForContactsText = "Mostrar la identificación de llamadas para los contactos en tu libreta de contactos";
        this.realtimeCallerIdLocationTitle = "Ubicación del identificador de llamadas en tiempo real";
        this.locationLabel = "Ubicación";
        this.topLabel = "Arriba";
        this.centerLabel = "Centro";
        this.bottomLabel = "Abajo";
        this.aboutLabel = "Acerca de";
        this.readTermsText = "Lee los Términos de uso y privacidad";
        this.versionLabel = "Versión";
        this.currentScreenLabel = "Pantalla actual";
        this.changesDelayText = "Los cambios se efectuarán en unos minutos";
        this.noteLabel = "Tenga en cuenta";
        this.realtimeRequiresOtherText = "El identificador de llamadas en tiempo real solo puede estar activo con al menos otro servicio de identificador de llamadas activo.";
        this.unknownContactCallLabel = "Llamada de contacto desconocido";
        this.unknownContactScreenText = "Se ve la pantalla del identificador de llamadas después de una llamada de un contacto que no está en tu lista con opciones múltiples para manejar la información del contacto.";
        this.reportProblemLabel = "Reportar problema";
        this.freeCallerIdTitle = "Identificador de llamadas gratis";
        // Starts in lower case mid-sentence and contains \n\n paragraph breaks;
        // freeCallerIdAcceptText repeats its opening paragraph with a different ending, as a
        // separate literal.
        this.freeCallerIdPromoText = "ahora tiene identificador de llamadas gratis. Identificará a los que llaman por ti, incluso a los que no están en tu lista de contactos. El identificador de llamadas aparecerá después de las llamadas y podrás ajustarlo completamente para que se adapten a tus preferencias.\n\nActiva o desactiva el identificador de llamadas en configuración en cualquier momento.\n\nLee los Términos de uso y privacidad";
        // Contains one %s and a trailing \n, so String.format(welcomeFormat, "Abc") gives
        // "Bienvenido a Abc" followed by a line break.
        this.welcomeFormat = "Bienvenido a %s\n";
        // Starts with %s and has several \n\n breaks; a single format argument fills the only
        // specifier, and the breaks stay as newline characters in the result.
        this.welcomeDetailFormat = "%s identifica llamadas por ti, incluso las de los contactos que no están en tu lista. El identificador de llamadas aparece como elemento emergente durante y después de las llamadas.\n\nPuedes modificar las pantallas del identificador de llamadas según tus preferencias en configuración.\n\nAl usar este servicio, aceptas el acuerdo de Licencia de software y la Política de privacidad.\n\n¡Que lo disfrutes!";
        this.settingsWordLower2 = "configuración";
        this.freeCallerIdAcceptText = "ahora tiene identificador de llamadas gratis. Identificará a los que llaman por ti, incluso a los que no están en tu lista de contactos. El identificador de llamadas aparecerá después de las llamadas y podrás ajustarlo completamente para que se adapten a tus preferencias.\n\nAl usar este servicio, aceptas el acuerdo de Licencia de software y la Política de privacidad (inclusive la información sobre cookies).\n\nSi no aceptas, deshabilita el identificador de llamadas en la configuración.";
        this.goToAppLabel = "Ir a la aplicación";
        this.blockLabel = "Bloquear";
        this.mapLabel = "MAPA";
        this.likeLabel = "GUSTAR";
        this.unknownContactLabel2 = "Contacto desconocido";
        this.editPhoneInfoLabel = "Editar información del número de teléfono:";
        this.helpIdentifyNumberText = "Ayuda a otros a identificar este número";
        this.sureHelpLabel = "Seguro, ¡me encantaría ayudar!";
        this.thanksHelpText = "¡Gracias por tu ayuda!";
        this.workNumberLabel = "Número laboral";
        this.categoryLabel = "Categoría";
        this.businessNameLabel = "Nombre del negocio";
        this.saveUpperLabel = "GUARDAR";
        this.nameLabel = "Nombre";
        this.surnameLabel = "Apellido";
        this.addressLabel = "Dirección";
        this.zipCodeLabel = "Código postal";
        this.cityLabel = "Ciudad";
        this.fillAllFieldsText = "Completa todos los campos.";
        this.dontShowAgainForNumberText = "No volver a mostrar esta pantalla para este número.";
        this.okLabel = "Ok";
        this.requiredPermissionsText = "Para poder usar todas las funciones de la aplicación son necesarios los siguientes permisos:";
        this.permissionsExplainedLabel = "Permisos explicados";
        this.overwritePermissionsLabel = "Sobrescribir permisos";
        this.overwritePermissionText = "Para usar la función de identificador de llamadas gratis, debemos pedirte que sobrescribas el permiso. Después de activar el permiso solo presiona atrás";
        this.changesSavedLabel = "Cambios guardados";
        this.locationSearchHint = "Usa tu ubicación para mejorar los resultados de la búsqueda";
        this.enableAllPermissionsText = "Para poder activar las funciones del Identificador de Llamadas, debes activar todos los permisos. ¿Deseas cambiar la configuración de los permisos?";
        this.enableOneScreenText = "Activa al menos una pantalla más del Identificador de Llamadas para poder usar esta función";
        this.dontAskAgainLabel = "No volver a preguntar";
        this.callBlockingLabel = "Bloqueo de llamada";
        this.manageBlockedNumbersLabel = "Administrar números bloqueados";
        // manageNumbersThatPrefix and blocksForYouSuffix are the two halves of
        // manageNumbersFormat: joining them around "Abc" with single spaces gives the same text as
        // String.format(manageNumbersFormat, "Abc").
        this.manageNumbersThatPrefix = "Administrar los números que";
        this.blocksForYouSuffix = "bloquea para ti";
        this.manageNumbersFormat = "Administrar los números que %s bloquea para ti";
        this.blockedNumbersLabel = "Números bloqueados";
        this.callLogLabel2 = "Registro de llamadas";
        this.selectCountryLabel = "Seleccionar país";
        this.whatToBlockLabel = "Qué bloquear";
        this.howToBlockLabel = "Cómo bloquear";
        this.myBlockedNumbersLabel = "Mis números bloqueados";
        // hiddenNumbersLabel and internationalNumbersLabel are explained by unknownNumberCallsText
        // and differentPrefixCallsText, set three lines below each.
        this.hiddenNumbersLabel = "Números ocultos";
        this.internationalNumbersLabel = "Números internacionales";
        this.addManuallyLabel = "Agregar manualmente";
        this.unknownNumberCallsText = "Llamadas que muestran sus números como desconocidos";
        this.differentPrefixCallsText = "Llamadas con un prefijo de país diferente de tu propio número";
        this.myListLabel = "Mi lista";
        this.myContactsLabel = "Mis contactos";
        // The prefix hint on the next line ends with a colon and no trailing space, unlike the
        // call statistic texts.
        this.blockPrefixLabel = "Bloquear prefijo";
        this.blockPrefixHint = "Bloquear números que comiencen con:";
        this.enterPrefixHint = "Ingresar prefijo";
        this.filterCountryOrNumberHint = "Filtrar país o número";
        this.blockNumberLabel = "Bloquear número";
        this.enterNumberHint = "Ingresar número";
        this.searchByCountryHint = "Buscar por país";
        // Ends with an ellipsis written as three periods, as searchingLabel and privateNumberText
        // do.
        this.waitLabel = "Espera...";
        this.blockContactCallsLabel = "Bloquear llamadas de contactos";
        // prefixLabel, manualLabel and contactLabel are single words with no markers; after the
        // last of them the constructor ends, so every value above is final for this instance once
        // it returns.
        this.prefixLabel = "Prefijo";
        this.manualLabel = "Manual";
        this.contactLabel = "Contacto";
    }
}
