package com.zenvonor.x3.comm.protocol.client;

/**
 * Class definissant les classes généralistes pour les connexions liées à un code Client
 *
 */
public interface IConnection {

}
