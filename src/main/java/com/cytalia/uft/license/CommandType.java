/*
 * Lists the commands that Executer.run switches on, one case each.
 */
package com.cytalia.uft.license;

enum CommandType
{
    Seat, 
    Concurrent, 
    Status,  
    Licenses, 
    Config, 
    Help, 
    Cleanup, 
    Demo, 
    Update
}
