package standin.server;

/**
 * The handler classes of the stand-in server; each registers its calls in a static block.
 * Add one line per service class.
 */
final class Services {
    static final String[] CLASSES = {
            "standin.server.LoginServices",
            "standin.server.InfoServices",
            "standin.server.ConfigServices",
            "standin.server.TransferServices",
            "standin.server.SettingsServices",
            "standin.server.ServicepackServices",
            "standin.server.StartServices",
            "standin.server.ShellServices",
            "standin.server.ChatServices",
            "standin.server.ConsultServices",
            "standin.server.PatientServices",
            "standin.server.RecipeServices",
            "standin.server.ESignServices",
            "standin.server.CloudClinicServices",
            "standin.server.VideoServices",
            "standin.server.WardServices",
            "standin.server.MeServices",
            "standin.server.InquiryServices",
            "standin.server.AppointServices",
            "standin.server.TeamServices",
    };

    private Services() {
    }
}
