package com.ixvodex.x3.traceserver;

import com.ixvodex.util.CResources;

/**
 * Association des chaines de caractères utilisées dans l'application TraceServer.<br>
 * Les fichiers de ressources internationalisées doivent porter le nom {@linkplain #RES_ID}.<br>
 */
public class CAppTraceServerResources extends CResources {

    /**
     * Identifiant pour le nommage du fichier des ressources.
     */
    static final String RES_ID = "com.ixvodex.x3.traceserver.CAppTraceServer";

    // ===== MESSAGES ===== //
    /**
     * Fonction non encore disponible.
     */
    static final String KEY_MESS_NOT_AVALAIBLE = "function.notavalable";

    /**
     * Message indiquand que le serveur est activé.
     */
    static final String KEY_MESS_SERVER_OK = "state.ok";

    /**
     * Message indiquant qu'aucun texte à rechercher n'a été indiqué.
     */
    static final String KEY_MESS_FIND_NO_TEXT = "find.notext";

    /**
     * Message indiquant que l'opération de recherche a rencontrée une erreur.
     */
    static final String KEY_MESS_FIND_ERR = "find.err";

    /**
     * Message indiquant que le texte recherché n'a pas trouvé dans la zone de texte.
     */
    static final String KEY_MESS_FIND_NOT_FOUND = "find.notfound";

    /**
     * Message indiquant que le texte recherché a été trouvé dans la zone de texte.
     */
    static final String KEY_MESS_FIND_FOUND = "find.found";

    /**
     * Message indiquant que le nom ou l'adresse du serveur FTP n'à pas été indiquée.
     */
    static final String KEY_MESS_SEND_NO_HOST = "send.nohost";

    /**
     * Message indiquant que le nom de l'utilisateur du serveur FTP n'à pas été indiqué.
     */
    static final String KEY_MESS_SEND_NO_USER = "send.nouser";

    /**
     * Message indiquant que la clé d'accès au serveur FTP n'à pas été indiquée.
     */
    static final String KEY_MESS_SEND_NO_PASS = "send.nopass";

    /**
     * Message indiquant que le nom du fichier à envoyer n'à pas été indiqué.
     */
    static final String KEY_MESS_SEND_NO_FILE = "send.nofile";

    /**
     * Message indiquant que le nom de la trace enregistrée à bien été crée.
     */
    static final String KEY_MESS_MEMO_CREATE = "memo.create";

    // === TITRES MENUS ESTHETIKS === //
    /**
     * Le titre de la fenêtre principale.
     */
    static final String KEY_TITLE_MAIN = "mainframe";

    /**
     * Le titre de l'historique de l'application.
     */
    static final String KEY_TITLE_HISTORY = "history";

    /**
     * Le titre de la boite 'à propos'.
     */
    static final String KEY_TITLE_ABOUT = "about";

    /**
     * Le titre de la sous boite 'à propos'.
     */
    static final String KEY_TITLE_AUTHOR = "author";

    /**
     * Le titre pour la sélection des clients et info serveur .
     */
    static final String KEY_TITLE_CHANELS = "chanels";

    /**
     * Le titre pour les dialogues avec serveur FTP.
     */
    static final String KEY_TITLE_FTP_MEMO = "ftp.memo";

    /**
     * Le titre pour les dialogues d'enregistrement de trace.
     */
    static final String KEY_TITLE_SAVE_MEMO = "save.memo";

    /**
     * Le titre pour les dialogues d'enregistrement de trace.
     */
    static final String KEY_TITLE_SAVE_TRACE = "save.trace";

    /**
     * Le titre pour la fenètre d'édition des préférences.
     */
    static final String KEY_TITLE_PREFS = "prefs";

    /**
     * Le titre pour la boite de dialogue de recherche.
     */
    static final String KEY_TITLE_FIND = "find";

    /**
     * Le titre pour la fenètre d'affichage d'une trace enregistrée.
     */
    static final String KEY_TITLE_SHOW_MEMO = "show.memo";

    /**
     * Le titre pour la fenètre de création d'une trace enregistrée.
     */
    static final String KEY_TITLE_CREATE_MEMO = "create.memo";

    // === BORDURES === //
    /**
     * Libelle de la bordure du panel de sélestion de client et information de connection.
     */
    static final String KEY_LABEL_BORDER_CONNECTION = "border.connection";

    /**
     * Libelle de la bordure du panel de sélestion d'actions possibles sur une cible.
     */
    static final String KEY_LABEL_BORDER_TARGET = "border.target";

    /**
     * Libelle de la bordure du panel de sélestion d'actions
     * possibles sur une trace enregistrée dans un fichier.
     */
    static final String KEY_LABEL_BORDER_ACTIONS = "border.actions";

    // ===== BOUTONS ===== //
    /**
     * Libelle du bouton qui vide la zone d'affichage de la trace.
     */
    static final String KEY_LABEL_BTN_CLEAR = "btn.clear";

    /**
     * Libelle du bouton de confirmation.
     */
    static final String KEY_LABEL_BTN_CLOSE = "btn.close";

    /**
     * Libelle du bouton d'annulation.
     */
    static final String KEY_LABEL_BTN_CANCEL = "btn.cancel";

    /**
     * Libelle du bouton pour la fenètre de recherche.
     */
    static final String KEY_LABEL_BTN_FIND = "btn.find";

    /**
     * Libelle du bouton d'envoi du fichier de trace sur le serveur FTP.
     */
    static final String KEY_LABEL_BTN_SEND = "btn.send";

    /**
     * Libelle du bouton d'enregistrement de la trace dans un fichier.
     */
    static final String KEY_LABEL_BTN_SAVE = "btn.save";

    /**
     * Libelle du bouton de création du nom pour une trace enregistrée dans fichier.
     */
    static final String KEY_LABEL_BTN_CREATE = "btn.create";

    /**
     * Libelle du bouton de fermeture de la trace.
     */
    static final String KEY_LABEL_BTN_TRACEOPENED = "btn.traceopened";

    /**
     * Libelle du bouton de fermeture du client.
     */
    static final String KEY_LABEL_BTN_CLOSE_CLIENT = "btn.closeclient";

    /**
     * Libelle du bouton précisant le niveau de trace assigné au client.
     */
    static final String KEY_LABEL_BTN_SETLEVEL = "btn.setlevel";

    /**
     * Libelles des boutons pour les différents filtres d'indentation.
     */
    static final String KEY_LABEL_BTN_FILTER_01 = "btn.filter.01";
    /**
     * These keys are compile-time constants, so classes that use them copy the value in when
     * compiled. After changing a value, recompile every class that uses it, and update the
     * matching key in each localized resource file.
     */
    static final String KEY_LABEL_BTN_FILTER_02 = "btn.filter.02";

    /**
     * The filter keys jump from 02 to 05 and then to 09. Each constant must still match a key
     * present in the resource files named by RES_ID.
     */
    static final String KEY_LABEL_BTN_FILTER_05 = "btn.filter.05";
    static final String KEY_LABEL_BTN_FILTER_09 = "btn.filter.09";

    // ===== MESSAGES LIBELLES ===== //
    /**
     * Libelle du filtre de niveau.
     */
    static final String KEY_LABEL_LIB_LEVELFILTER = "lib.main.levelfilter";

    /**
     * Libelle de l'état.
     */
    static final String KEY_LABEL_LIB_MAIN_STATE = "lib.main.state";

    /**
     * Libelle des messages d'erreur des paramètres de connexion.
     */
    static final String KEY_LABEL_LIB_MAIN_ARGS = "lib.main.args";

    /**
     * Libelle du label d'information affichant les derniers choix.
     */
    static final String KEY_LABEL_LIB_MAIN_LCHOICES = "lib.main.lastchoices";

    /**
     * Libelle du label d'information affichant la version.
     */
    static final String KEY_LABEL_LIB_MAIN_VERS = "lib.main.vers";

    /**
     * Libelle du label d'information indiquant le démarrage.
     */
    static final String KEY_LABEL_LIB_MAIN_STARTED = "lib.main.started";

    /**
     * Libelle des info avertissant que la trace a été enregistré.
     */
    static final String KEY_LABEL_LIB_MAIN_SAVED = "lib.main.trace.saved";

    /**
     * Libelle des info avertissant que la trace n'a pas été enregistré.
     */
    static final String KEY_LABEL_LIB_MAIN_NOTSAVED = "lib.main.trace.save.canceled";

    /**
     * Libelle des info sur la taille du buffer de la trace.
     */
    static final String KEY_LABEL_LIB_MAIN_BS = "lib.main.bufferSize";

    /**
     * Libelle des info sur la racine de stockage des fichiers de trace.
     */
    static final String KEY_LABEL_LIB_MAIN_SFP = "lib.main.storagefilepath";

    /**
     * Libelle des info sur le Look And Feel.
     */
    static final String KEY_LABEL_LIB_MAIN_LF = "lib.main.lookAndFeel";

    /**
     * Libelle des info sur le texte à rechercher.
     */
    static final String KEY_LABEL_LIB_FIND_TEXT = "lib.find.text";

    /**
     * Libelles pour les actions entreprises sur une trace enregistrée dans un fichier.
     */
    static final String KEY_LABEL_LIB_SEND_HOST = "lib.send.host";
    /**
     * The host, user, pass, folder and file labels form one group and share the comment above.
     * Keep these keys in line with the entries in every localized resource file.
     */
    static final String KEY_LABEL_LIB_SEND_USER = "lib.send.user";
    static final String KEY_LABEL_LIB_SEND_PASS = "lib.send.pass";
    static final String KEY_LABEL_LIB_SEND_FOLDER = "lib.send.folder";
    static final String KEY_LABEL_LIB_SEND_FILE = "lib.send.file";

    /**
     * Libelle du label indiquant l'absence de connexion.
     */
    static final String KEY_LABEL_LIB_CONN_NO_CHANELS = "lib.conn.noconnection";

    /**
     * Libelle du label indiquant le nombre de connexions.
     */
    static final String KEY_LABEL_LIB_CONN_NB_CHANELS = "lib.conn.nbconnections";

    /**
     * Libelle du label d'information sur le client.
     */
    static final String KEY_LABEL_LIB_CONN_CLIENT_INFO = "lib.conn.client.infos";

    /**
     * Libelle du label d'information sur la connexion.
     */
    static final String KEY_LABEL_LIB_CONN_CHANEL_INFO = "lib.conn.chanel.infos";

    /**
     * Libelle du label d'information sur la fusion de trace.
     */
    static final String KEY_LABEL_LIB_MERGER_FILE = "lib.merger.file";

    // ===== LIBELLES ===== //
    /**
     * Libelle de la donnée de paramètre.
     */
    static final String KEY_LABEL_PARAM_NUMERIC = "label.param.numeric";

    /**
     * Libelle de la donnée de paramètre.
     */
    static final String KEY_LABEL_PARAM_BOOLEAN = "label.param.boolean";

    /**
     * Libelle du nom de paramètre.
     */
    static final String KEY_LABEL_PARAM_ALPHA = "label.param.alpha";

    /**
     * Libelle du nom de paramètre.
     */
    static final String KEY_LABEL_PARAM_ALPHASW = "label.param.alphaswitch";

    /**
     * Libelle du nom de paramètre chiffré.
     */
    static final String KEY_LABEL_PARAM_CRYPTED = "label.param.crypted";

    /**
     * Libelle du nom de paramètre mot de passe.
     */
    static final String KEY_LABEL_PARAM_PASSWRD = "label.param.passwrd";

    /**
     * Libelle des tips relatifs à l'historms.
     */
    static final String KEY_LABEL_TIPS_HISTORY = "tips.history";

    /**
     * Libelle des tips proposés lors de l'enregistrement de la trace.
     */
    static final String KEY_LABEL_TIPS_SAVE = "tips.save";

    // ===== MENUS ===== //
    /**
     * Libelle du menu 'File'.
     */
    static final String KEY_MENU_FILE = "file";

    /**
     * Libelle du sous menu 'File' 'Save'.
     */
    static final String KEY_MENU_FILE_SAVE = "file.save";

    /**
     * Libelle du sous menu 'File' 'Prefs'.
     */
    static final String KEY_MENU_FILE_PREFS = "file.prefs";

    /**
     * Libelle du sous menu 'Quit'.
     */
    static final String KEY_MENU_FILE_EXIT = "file.exit";

    /**
     * Libelle du menu 'Edit'.
     */
    static final String KEY_MENU_EDIT = "edit";

    /**
     * Libelle du sous menu 'Edit' 'Find'.
     */
    static final String KEY_MENU_EDIT_FIND = "edit.find";

    /**
     * Libelle du sous menu 'Edit' 'Next'.
     */
    static final String KEY_MENU_EDIT_NEXT = "edit.next";

    /**
     * Libelle du menu 'View'.
     */
    static final String KEY_MENU_VIEW = "view";

    /**
     * Libelle du sous menu 'View' 'Chanels'.
     */
    static final String KEY_MENU_VIEW_CHANELS = "view.chanels";

    /**
     * Libelle du sous menu 'View' 'Add Ontop'.
     */
    static final String KEY_MENU_VIEW_ADDTOP = "view.addontopn";

    /**
     * Libelle du sous menu 'View' 'LineFeed'.
     */
    static final String KEY_MENU_VIEW_LINEFEED = "view.linefeed";

    /**
     * Libelle du sous menu 'View' 'Object'.
     */
    static final String KEY_MENU_VIEW_OBJECT = "view.object";

    /**
     * Libelle du sous menu 'View' 'Level'.
     */
    static final String KEY_MENU_VIEW_LEVEL = "view.level";

    /**
     * Libelle du sous menu 'View' 'Name'.
     */
    static final String KEY_MENU_VIEW_NAME = "view.name";

    /**
     * Libelle du sous menu 'View' 'Delta Time'.
     */
    static final String KEY_MENU_VIEW_DTIME = "view.deltatime";

    /**
     * Libelle du menu 'Help'.
     */
    static final String KEY_MENU_HELP = "help";

    /**
     * Libelle du sous menu 'Help' 'History'.
     */
    static final String KEY_MENU_HELP_HISTORY = "help.history";

    /**
     * Libelle du sous menu 'Help' 'About'.
     */
    static final String KEY_MENU_HELP_ABOUT = "help.about";

    /**
     * Constructeur de l'objet.<br>
     * Rappelle le constructeur de la classe parent.
     *
     * @param aLang
     */
    CAppTraceServerResources(String aLang) {
        // RES_ID is passed as the resource name, so every localized file must carry that name.
        // aLang selects which language variant is used.
        super(RES_ID, aLang);
    }
}
