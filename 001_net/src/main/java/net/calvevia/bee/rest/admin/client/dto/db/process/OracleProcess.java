/*
 * Lets Oracle-style property names fill the shared Process fields: each setter here forwards its
 * value to the matching inherited setter, so spid becomes id, status becomes state, login becomes
 * user, and so on.
 */
package net.calvevia.bee.rest.admin.client.dto.db.process;

import net.calvevia.bee.rest.admin.client.dto.db.Process;

public class OracleProcess extends Process {
    public void setSpid(Long spid) {
        setId(spid);
    }

    public void setStatus(String status) {
        setState(status);
    }

    public void setLogin(String login) {
        setUser(login);
    }

    public void setHostName(String hostName) {
        setHost(hostName);
    }

    public void setCpuTime(Integer cpuTime) {
        setTime(cpuTime);
    }

    public void setDbName(String dbName) {
        setDb(dbName);
    }
}
