package lib.controller;

/**
 * A page request: the page class (after "valraro.netcom.software.activities." and before
 * "Activity"), its parameters, its title and whether it goes into the history.
 */
public class Parameter {

    public String Classe;
    public String Mode;
    public String[] Params;
    public String Name;
    public boolean History;

    public Parameter(String Classe, String Mode, String[] Params, String Name, boolean History) {
        this.Classe = Classe;
        this.Mode = Mode;
        this.Params = Params;
        this.Name = Name;
        this.History = History;
    }
}
